/*
 * Each test seeds the local database, the shared preferences or both, opens an older screen with
 * Robolectric, waits for its loading view or list and then checks what it shows and what its
 * clicks start. Screens opened through open() must have an ll_loading view, since that helper
 * waits for it to be hidden. Local data is written through LocalDatabase connections closed before
 * the screen reads them, and asynchronous results are polled with Wait.until, some by reopening
 * the database on every check.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.PrefsProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * The older screens: popular foods, the other-items categories, the food page and the stored
 * messages offline; user lists, picture lists and the messages download from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensJobsTest {

    static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // setClass pins the intent to the screen, so callers can pass a bare Intent holding only
        // extras.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        Wait.until(() -> activity.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return activity;
    }

    private static void addRecipe(LocalDatabase db, String hid, String name, String servings) {
        HashMap<String, String> recipe = new HashMap<>();
        recipe.put("hid", hid);
        recipe.put("name", name);
        // The nnn divides the steps, so every recipe added here has two steps, which the food page
        // test waits for.
        recipe.put("steps", "بشویید" + "nnn" + "بپزید");
        recipe.put("serving_num", servings);
        db.insertRecipe(recipe);
    }

    @Test
    public void popularFoodsComeMostLikedFirst() throws Exception {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        addRecipe(db, "r1", "آش", "2");
        addRecipe(db, "r2", "کوکو", "2");
        addRecipe(db, "r3", "کباب", "2");
        db.close();
        // Like counts: r2 has 9, r1 has 3 and r3 none, so the grid must start with r2 then r1,
        // while r3, with no count, still makes three items.
        PrefsProvider.getSharedPreferences_likenum_recipes(RuntimeEnvironment.getApplication()).edit()
                .putInt("r1", 3).putInt("r2", 9).apply();

        Ac_FoodList_P list = open(Ac_FoodList_P.class, new Intent());
        assertEquals("محبوب ترین غذاها", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = list.findViewById(R.id.gridview_foodlist);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("کوکو", ((HashMap) grid.getAdapter().getItem(0)).get("name"));
        assertEquals("آش", ((HashMap) grid.getAdapter().getItem(1)).get("name"));

        // a food opens the food page
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(Ac_Food.class.getName(), page.getComponent().getClassName());
        // The food page gets the recipe's hid under the extra id.
        assertEquals("r2", page.getStringExtra("id"));
    }

    @Test
    public void categoryListOpensItsOtherItems() throws Exception {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        HashMap<String, String> cat = new HashMap<>();
        cat.put("id", "7");
        cat.put("name", "نکات آشپزی");
        cat.put("parent_id", "5");
        db.insertCategory(cat);
        db.close();

        // cpid 5 is the parent id given to the inserted category, so that category is the one
        // listed.
        Ac_OCatList categories = open(Ac_OCatList.class, new Intent().putExtra("cpid", "5").putExtra("cpname", "دانستنی ها"));
        assertEquals("دانستنی ها", ((TextView) categories.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout rows = categories.findViewById(R.id.ll_page1);
        assertEquals(1, rows.getChildCount());
        // ll_page1 holds row layouts and each row holds the category items, so the first item sits
        // at child 0 of child 0.
        View item = ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        assertEquals("نکات آشپزی", ((TextView) item.findViewById(R.id.cats_title)).getText().toString());

        item.findViewById(R.id.cats_rel).performClick();
        Intent items = shadowOf(categories).getNextStartedActivity();
        assertEquals(Ac_OitemList.class.getName(), items.getComponent().getClassName());
        // The item list is opened with the category's own id, not its parent's.
        assertEquals("7", items.getStringExtra("cpid"));
    }

    @Test
    public void foodPageScalesServingsAddsToShoppingListAndFavours() throws Exception {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        addRecipe(db, "r1", "آش رشته", "2");
        db.insertUnit("1", "گرم");
        db.insertIngredient("10", "رشته", "0", "", "");
        // The page is expected to show this ingredient as 200 grams for the recipe's two servings.
        db.addRecipeIngredient("10", "", "r1", "1", "200");
        db.close();

        ActivityController<Ac_Food> controller = Robolectric.buildActivity(Ac_Food.class,
                new Intent(RuntimeEnvironment.getApplication(), Ac_Food.class).putExtra("id", "r1").putExtra("fromFoodList", true)).setup();
        Ac_Food food = controller.get();
        // Two step views mean the page has finished loading the recipe.
        Wait.until(() -> ((LinearLayout) food.findViewById(R.id.ll_food_steps)).getChildCount() == 2);
        assertEquals("آش رشته", ((TextView) food.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout ingredients = food.findViewById(R.id.ll_ingredients);
        TextView amount = ingredients.getChildAt(0).findViewById(R.id.tv_ingredient_amount);
        assertEquals("۲۰۰ گرم", amount.getText().toString());

        // four servings instead of two double the amounts
        food.findViewById(R.id.img_serving_num_plus).performClick();
        food.findViewById(R.id.img_serving_num_plus).performClick();
        // Two clicks raise the servings from 2 to 4, so 200 is scaled by 4 / 2 to 400 grams.
        assertEquals("۴۰۰ گرم", amount.getText().toString());
        assertEquals("۴ نفر", ((TextView) food.findViewById(R.id.tv_serving_num)).getText().toString());

        // the shopping list gets the recipe's own amount
        ingredients.getChildAt(0).findViewById(R.id.ll_ingredient_item).performClick();
        db = new LocalDatabase(RuntimeEnvironment.getApplication());
        assertEquals("رشته", db.getShoppingItems().get(0).get("name"));
        // The shopping list receives the unscaled 200, even though the page shows 400.
        assertEquals("۲۰۰", db.getShoppingItems().get(0).get("num"));
        assertEquals("گرم", db.getShoppingItems().get(0).get("unit"));

        food.findViewById(R.id.img_star).performClick();
        // The same connection is reused to check that the star stored the recipe as liked.
        assertTrue(db.isLiked(LocalDatabase.LIKE_RECIPE, "r1"));
        db.close();
        food.onBackPressed();
        // Leaving a page opened with fromFoodList sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(food).getResultCode());
    }

    @Test
    public void storedMessagesAreListed() throws Exception {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        HashMap<String, String> message = new HashMap<>();
        message.put("id", "4");
        message.put("type", "2");
        message.put("seen", "0");
        message.put("message_title", "دستور پخت های جدید");
        message.put("message_text", "ده دستور تازه اضافه شد");
        message.put("message_date", "1400");
        db.insertMessage(message);
        db.close();

        // Opened without fromMenu, the screen is expected to list this stored message alone.
        Ac_Msgs messages = open(Ac_Msgs.class, new Intent());
        ListView list = messages.findViewById(R.id.listview_ancmt);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("دستور پخت های جدید", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    private static ListView loadedList(Activity screen, int id) throws InterruptedException {
        ListView list = screen.findViewById(id);
        // The adapter is set only once the data has loaded, so rows are not read before.
        Wait.until(() -> list.getAdapter() != null);
        return list;
    }

    private static String rowText(ListView list, int position, int textId) {
        // Builds the row for a position through the adapter, with no layout needed.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void userListsShowTheServersFollowersAndFollowings() throws Exception {
        Ac_UList followers = open(Ac_UList.class, new Intent().putExtra("getType", "getfollowers").putExtra("uhid", "reza8p0o9i8u7y6t5r4e"));
        assertEquals("دنبال کننده ها", ((TextView) followers.findViewById(R.id.tv_title)).getText().toString());
        ListView list = loadedList(followers, R.id.listview_ulist);
        assertEquals(2, list.getAdapter().getCount());
        // The order of the two rows is not checked, only the set of names.
        assertEquals(new HashSet<>(Arrays.asList("سارا", "مینا")),
                new HashSet<>(Arrays.asList(rowText(list, 0, android.R.id.text1), rowText(list, 1, android.R.id.text1))));

        // a user opens the profile
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent profile = shadowOf(followers).getNextStartedActivity();
        assertEquals(Ac_UP.class.getName(), profile.getComponent().getClassName());
        assertEquals(rowText(list, 0, android.R.id.text1), profile.getStringExtra("name"));
        // The profile extras carry the clicked row's name and a hid starting with that user's
        // prefix, so whichever row comes first, the check follows it.
        assertTrue(profile.getStringExtra("hid").startsWith(rowText(list, 0, android.R.id.text1).equals("سارا") ? "sara" : "mina"));

        Ac_UList followings = open(Ac_UList.class, new Intent().putExtra("getType", "getfollowings").putExtra("uhid", "sara4k2m9x7q1w3e5r6t"));
        list = loadedList(followings, R.id.listview_ulist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList("رضا", "کاوه")),
                new HashSet<>(Arrays.asList(rowText(list, 0, android.R.id.text1), rowText(list, 1, android.R.id.text1))));
    }

    @Test
    public void pictureListsShowTheServersPicturesAndQueueTheHearts() throws Exception {
        Ac_OtPics_F recipePictures = open(Ac_OtPics_F.class, new Intent().putExtra("id", "r1001").putExtra("nme", "زرشک پلو با مرغ"));
        ListView list = loadedList(recipePictures, R.id.listview_otpics);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("مرحله دوم", ((TextView) row.findViewById(R.id.tv_otpic_name)).getText().toString());
        assertEquals("سارا", ((TextView) row.findViewById(R.id.tv_otpic_uname)).getText().toString());

        // a heart becomes a picture like on leaving
        row.findViewById(R.id.img_otpic_fav).performClick();
        recipePictures.onBackPressed();
        Wait.until(() -> {
            LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
            boolean liked = db.isLiked(LocalDatabase.LIKE_PICTURE, "m2002");
            db.close();
            return liked;
        });

        Ac_OtPics_U userPictures = open(Ac_OtPics_U.class, new Intent().putExtra("hid", "mina1a2s3d4f5g6h7j8k").putExtra("uname", "مینا"));
        // The title is built from the uname extra.
        assertEquals("عکس های ارسالی مینا", ((TextView) userPictures.findViewById(R.id.tv_title)).getText().toString());
        list = loadedList(userPictures, R.id.listview_otpics);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("املت صبحانه", rowText(list, 0, R.id.tv_otpic_name));

        Ac_NewOtpics newPictures = open(Ac_NewOtpics.class, new Intent());
        list = loadedList(newPictures, R.id.listview_otpics);
        // At least three pictures, not an exact count, are required of the newest pictures list.
        assertTrue(list.getAdapter().getCount() >= 3);
    }

    @Test
    public void recipePicturesDownloadFromTheScreenServerDataOpens() throws Exception {
        // a fresh start: no older screen has set up the image loader yet
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The loader is a process-wide singleton, so one left set up by an earlier test is
        // destroyed to make this run start uninitialised.
        if (loader.isInited())
            loader.destroy();
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        HashMap<String, String> recipe = new HashMap<>();
        recipe.put("hid", "r1");
        recipe.put("img_url", "https://cdn.recipes.example/files/p/user1.png");
        db.insertRecipe(recipe);
        db.close();
        // Committed synchronously, unlike apply, so the splash screen built next already sees the
        // flag.
        PrefsProvider.getFirstTimePrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("isItF_db_9", false).commit();
        Ac_Splash splash = Robolectric.buildActivity(Ac_Splash.class).setup().get();

        // Ac_dlImgs is started by class name as server data would start it; the intent is then
        // taken from the splash's shadow and the screen built from it.
        Helper.startActivityByName(splash, "Ac_dlImgs", "");
        Robolectric.buildActivity(Ac_dlImgs.class, shadowOf(splash).getNextStartedActivity()).setup();
        NotificationManager notifications = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download is done when the text of the notification with id 20 reads that downloading
        // has finished.
        Wait.until(() -> "دریافت تصاویر به پایان رسید".equals(String.valueOf(
                shadowOf(notifications).getNotification(20).extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void messagesFromTheMenuAreDownloadedAndStored() throws Exception {
        open(Ac_Msgs.class, new Intent().putExtra("fromMenu", true));
        // Messages 901 and 902 must both be stored; the database is reopened on each poll to see
        // writes made by the screen.
        Wait.until(() -> {
            LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
            ArrayList ids = db.getMessageIds();
            db.close();
            return ids.contains("901") && ids.contains("902");
        });
    }

    @Test
    public void oldHomePageShowsCategoriesAndTheServersFeatureBlocks() throws Exception {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        for (String[] c : new String[][] {{"1", "غذای اصلی"}, {"2", "پیش غذا"}}) {
            HashMap<String, String> cat = new HashMap<>();
            cat.put("id", c[0]);
            cat.put("name", c[1]);
            // Both categories get parent_id 0, the parent the home page lists.
            cat.put("parent_id", "0");
            db.insertCategory(cat);
        }
        addRecipe(db, "r1001", "زرشک پلو با مرغ", "4");
        db.close();

        // opened by class name, as server data opens screens
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Helper.startActivityByName(host, "Ac_Page1", "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        Ac_Page1 page = Robolectric.buildActivity(Ac_Page1.class, intent).setup().get();

        // the categories grid: one row, the second category wide
        Wait.until(() -> page.layouts != null);
        // Child 1 of ll_page1 holds both categories.
        LinearLayout row = (LinearLayout) ((LinearLayout) page.findViewById(R.id.ll_page1)).getChildAt(1);
        assertEquals(2, row.getChildCount());
        assertEquals("پیش غذا", ((TextView) row.getChildAt(1).findViewById(R.id.cats_title)).getText().toString());

        // the server's food feature block fills the slot above the first row with its first food
        LinearLayout slot = (LinearLayout) page.layouts.get(0);
        // The feature block arrives after the page builds, so the slot is polled until it has its
        // one child.
        Wait.until(() -> slot.getChildCount() == 1);
        View feature = slot.getChildAt(0);
        assertEquals("پیشنهاد امروز", ((TextView) feature.findViewById(R.id.tv_feature_title)).getText().toString());
        LinearLayout foods = feature.findViewById(R.id.feature_foods);
        // Only one food is shown although the more button passes two ids, r1001 and r1002, and
        // only r1001 was stored.
        assertEquals(1, foods.getChildCount());
        assertEquals("زرشک پلو با مرغ", ((TextView) foods.getChildAt(0).findViewById(R.id.cats_title)).getText().toString());

        // a category opens its food list, the feature's "more" the list of its foods
        row.getChildAt(0).findViewById(R.id.cats_rel).performClick();
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(Ac_FoodList.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("cpid"));
        feature.findViewById(R.id.tv_feature_more).performClick();
        list = shadowOf(page).getNextStartedActivity();
        assertEquals(Ac_FoodList_F.class.getName(), list.getComponent().getClassName());
        // The feature's food ids are joined with #.
        assertEquals("r1001#r1002", list.getStringExtra("foodIds"));
    }
}
