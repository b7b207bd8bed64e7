/*
 * Robolectric tests of Ac_Recipe, opened with a hid extra through openRecipe. openRecipe returns
 * only after both the loading panel and the suggestions' spinner are gone, so the recipe and its
 * info are in place. dialogOpenedBy clicks a view, runs the main looper and returns the newest
 * dialog; several tests use it to reach servings, cart, alarm, step pictures and sharing. Results
 * are checked on the page's views, in LocalDatabase, in the UI_Properties preferences, in the
 * shadowed alarm and notification services, and in the intents the page starts. Several tests open
 * the same recipe a second time to show that a save, comment, note or setting outlived the first
 * page.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.NumberFormatter;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The recipe page (Ac_Recipe) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecipeJobsTest {

    /**
     * Casts to TextView, so it throws ClassCastException if handed any other kind of view.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static Ac_Recipe openRecipe(String hid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_Recipe.class);
        intent.putExtra("hid", hid);
        Ac_Recipe recipe = Robolectric.buildActivity(Ac_Recipe.class, intent).setup().get();
        // The first wait covers the recipe itself: the full-page loading panel hides once the
        // recipe is shown.
        Wait.until(() -> recipe.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        // the recipe's info (likes, pictures, suggestions) has come when the suggestions' spinner goes
        Wait.until(() -> recipe.findViewById(R.id.progress_recipe_sugrecipes).getVisibility() == View.GONE);
        return recipe;
    }

    /** The dialog that a tap on opener shows. */
    static Dialog dialogOpenedBy(View opener) {
        // The main looper is run after the click so the dialog is already showing when it is
        // fetched as the latest one.
        opener.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsRecipeIngredientsStepsAndComments() throws Exception {
        Ac_Recipe recipe = openRecipe("r1001");
        assertEquals("زرشک پلو با مرغ", text(recipe.findViewById(R.id.recipe_maincard_tv_recipe_title)));
        LinearLayout ingredients = recipe.findViewById(R.id.ll_ingredients);
        // r1001 has three ingredients and three steps. The first ingredient's name keeps its
        // trailing space as the page renders it, and child index 1 is the second step.
        assertEquals(3, ingredients.getChildCount());
        assertEquals("برنج ", text(ingredients.getChildAt(0).findViewById(R.id.tv_ingredient_name)));
        LinearLayout steps = recipe.findViewById(R.id.recipe_stepcard_ll_content);
        assertEquals(3, steps.getChildCount());
        assertEquals("بپزید.", text(steps.getChildAt(1).findViewById(R.id.tv_steps_content)));
        // Once openRecipe returns, the suggestions section must be visible and hold at least one
        // recipe.
        assertEquals(View.VISIBLE, recipe.findViewById(R.id.ll_sugrecipes).getVisibility());
        assertTrue(((androidx.recyclerview.widget.RecyclerView) recipe.findViewById(R.id.recyclerview_recipe_sugrecipes)).getAdapter().getItemCount() > 0);
        // the comments load when the page is scrolled to its end
        ((androidx.core.widget.NestedScrollView) recipe.findViewById(R.id.scroll)).scrollTo(0, 100000);
        // The scroll only starts the comment load, so the rows are read after waiting for at least
        // one.
        LinearLayout comments = recipe.findViewById(R.id.ll_comments);
        Wait.until(() -> comments.getChildCount() > 0);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < comments.getChildCount(); i++)
            shown.add(text(comments.getChildAt(i).findViewById(R.id.tv_comment_content)));
        // The whole list of contents goes into the assert message, so a failure prints what was
        // actually shown.
        assertTrue(shown.toString(), shown.contains("خیلی خوشمزه شد!"));
    }

    static float firstStepTextSize(Ac_Recipe recipe) {
        LinearLayout steps = recipe.findViewById(R.id.recipe_stepcard_ll_content);
        // getTextSize returns pixels. Comparing raw sizes between opens is enough here because
        // every open runs under the same display configuration.
        return ((TextView) steps.getChildAt(0).findViewById(R.id.tv_steps_content)).getTextSize();
    }

    @Test
    public void stepFontSizeSetBackToTheDefaultIsKept() throws Exception {
        Ac_Recipe recipe = openRecipe("r1001");
        float defaultSize = firstStepTextSize(recipe);
        // One step up from the default; leaving the page must store the difference as
        // fontSize_dif_steps = 1.
        recipe.findViewById(R.id.recipe_stepscard_ll_fontsize_plus).performClick();
        recipe.onBackPressed();
        android.content.SharedPreferences ui = RuntimeEnvironment.getApplication().getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
        Wait.until("the larger font is kept", () -> ui.getInt("fontSize_dif_steps", 0) == 1);

        Ac_Recipe again = openRecipe("r1001");
        // The second open starts from the larger size, so one step down must bring it back exactly
        // to the default.
        again.findViewById(R.id.recipe_stepscard_ll_fontsize_minus).performClick();
        assertEquals(defaultSize, firstStepTextSize(again), 0.01f);
        again.onBackPressed();
        // Leaving must now store 0, and the third open must show the default size. This proves a
        // return to zero is written rather than left at 1.
        Wait.until("the default font is kept", () -> ui.getInt("fontSize_dif_steps", 0) == 0);
        assertEquals(defaultSize, firstStepTextSize(openRecipe("r1001")), 0.01f);
    }

    @Test
    public void servingsRescaleIngredientsAndTheyGoToTheShoppingList() throws Exception {
        Ac_Recipe recipe = openRecipe("r1001");
        Dialog servings = dialogOpenedBy(recipe.findViewById(R.id.recipe_ingredientcard_ll_serving));
        ((EditText) servings.findViewById(R.id.et_changeservnum_newnum)).setText("8");
        servings.findViewById(R.id.tv_changeservnum_calculate).performClick();
        LinearLayout ingredients = recipe.findViewById(R.id.ll_ingredients);
        // 3 cups of rice for 4 become 6 for 8
        assertTrue(text(ingredients.getChildAt(0).findViewById(R.id.tv_ingredient_amount)).contains(NumberFormatter.format(6)));

        Dialog toCart = dialogOpenedBy(recipe.findViewById(R.id.recipe_ingredientcard_ll_shoppingcart));
        // Adding to the cart writes one shopping item per ingredient: three here, with the first
        // ingredient first.
        toCart.findViewById(R.id.tv_shoppingcart_add).performClick();
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        java.util.ArrayList<java.util.HashMap<String, String>> cart = db.getShoppingItems();
        // The items are read and the database closed before the asserts, so a failing assert
        // leaves no open handle.
        db.close();
        assertEquals(3, cart.size());
        assertEquals("برنج ", cart.get(0).get("name"));
    }

    @Test
    public void alarmForTheCookingTime() throws Exception {
        Ac_Recipe recipe = openRecipe("r1001");
        Dialog alarm = dialogOpenedBy(recipe.findViewById(R.id.recipe_stepscard_ll_alarm));
        // prep 20 + bake 60 minutes
        assertEquals(NumberFormatter.format(1), text(alarm.findViewById(R.id.alarm_hour_tv)));
        // The 80 minutes appear in the alarm dialog as one hour and twenty minutes.
        assertEquals(NumberFormatter.format(20), text(alarm.findViewById(R.id.alarm_min_tv)));
        alarm.findViewById(R.id.alarm_set).performClick();
        AlarmManager alarms = (AlarmManager) recipe.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm's PendingIntent must target Blk2.
        assertEquals(Blk2.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        // The trigger time was fixed when the alarm was set, so a little under 80 minutes remain
        // by now. The range allows up to one minute of elapsed test time.
        long in = scheduled.triggerAtTime - System.currentTimeMillis();
        assertTrue(in > 79 * 60_000L && in <= 80 * 60_000L);
        // the notification's tap opens Blk2 to cancel the alarm
        android.app.NotificationManager nm = (android.app.NotificationManager) recipe.getSystemService(Context.NOTIFICATION_SERVICE);
        // The page posts a notification with id 21, and its tap intent is the one that opens Blk2.
        Intent tap = shadowOf(shadowOf(nm).getNotification(21).contentIntent).getSavedIntent();
        // Only creating Blk2 from that intent is needed to cancel the alarm, leaving no scheduled
        // alarms.
        Robolectric.buildActivity(Blk2.class, tap).create();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void likeAndSaveTheRecipe() throws Exception {
        Ac_Recipe recipe = openRecipe("r1003");
        String before = text(recipe.findViewById(R.id.tv_like_num));
        // The heart records the like through RecipeLikes and changes the shown count; idling lets
        // that update run before the checks.
        recipe.findViewById(R.id.img_heart_big).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ir.tapsell.plus.RecipeLikes.isLiked(recipe, "r1003"));
        assertTrue(!before.equals(text(recipe.findViewById(R.id.tv_like_num))));

        recipe.findViewById(R.id.fr_acbar_save).performClick();
        // Saving is confirmed by its toast, and the full recipe must then be in LocalDatabase.
        Wait.until(() -> "طرز تهیه ذخیره شد".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        assertTrue(db.hasFullRecipe("r1003"));
        db.close();

        // a saved recipe opens from the local database
        Ac_Recipe offline = openRecipe("r1003");
        // On the second open, the title and the two ingredients must match the saved copy.
        assertEquals("شله زرد", text(offline.findViewById(R.id.recipe_maincard_tv_recipe_title)));
        assertEquals(2, ((LinearLayout) offline.findViewById(R.id.ll_ingredients)).getChildCount());
    }

    @Test
    public void commentWithAStarRating() throws Exception {
        Ac_Recipe recipe = openRecipe("r1002");
        // Signs in on the page that is already open, so the comment is sent as that account
        // without reopening.
        SignIn.as(recipe, "9121111111", "sara1234");
        // The star icon opens the rating row, and cstar_4 picks four stars.
        recipe.findViewById(R.id.img_star).performClick();
        recipe.findViewById(R.id.cstar_4).performClick();
        ((EditText) recipe.findViewById(R.id.comment_edittext)).setText("عالی بود");
        recipe.findViewById(R.id.img_send).performClick();
        LinearLayout mine = recipe.findViewById(R.id.ll_mycomment);
        LinearLayout comments = recipe.findViewById(R.id.ll_comments);
        Wait.until(() -> mine.getChildCount() + comments.getChildCount() > 0);
        // The sent comment may go into the own-comment row or into the general list, so the check
        // reads whichever one was filled.
        View sent = mine.getChildCount() > 0 ? mine.getChildAt(0) : comments.getChildAt(0);
        assertEquals("عالی بود", text(sent.findViewById(R.id.tv_comment_content)));

        // the server keeps it: a new visit lists it
        Ac_Recipe again = openRecipe("r1002");
        ((androidx.core.widget.NestedScrollView) again.findViewById(R.id.scroll)).scrollTo(0, 100000);
        LinearLayout listed = again.findViewById(R.id.ll_comments);
        Wait.until(() -> listed.getChildCount() > 0);
        // On the new visit, the comment just sent must be the first one listed.
        assertEquals("عالی بود", text(listed.getChildAt(0).findViewById(R.id.tv_comment_content)));
    }

    @Test
    public void stepPicturesOfTheRecipe() throws Exception {
        Ac_Recipe recipe = openRecipe("r1001");
        TextView more = recipe.findViewById(R.id.recipe_spicscard_tv_more);
        // The pictures card's more link becomes visible only once the recipe's info has arrived.
        Wait.until(() -> more.getVisibility() == View.VISIBLE);
        Dialog steps = dialogOpenedBy(more);
        android.widget.ListView list = steps.findViewById(R.id.listview_comments);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The ListView inside the dialog is never laid out, so its first row is built straight
        // from the adapter and then clicked.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.img_steps).performClick();
        Intent picture = shadowOf(recipe).getNextStartedActivity();
        assertEquals(Ac_Picture.class.getName(), picture.getComponent().getClassName());
        // The picture page receives the step picture's media hid as its hid extra.
        assertEquals("m2002", picture.getStringExtra("hid"));
    }

    @Test
    public void sendAStepPictureChoosesTheStep() throws Exception {
        Ac_Recipe recipe = openRecipe("r1002");
        SignIn.as(recipe, "9121111111", "sara1234");
        TextView send = recipe.findViewById(R.id.recipe_spicscard_tv_more);
        Wait.until(() -> send.getVisibility() == View.VISIBLE);
        Dialog steps = dialogOpenedBy(send);
        android.widget.ListView list = steps.findViewById(R.id.listview_comments);
        // Row index 1 is the second step. The upload page must receive the recipe's hid and
        // stepnum 2, which shows that steps are numbered from one.
        View second = list.getAdapter().getView(1, null, list);
        second.findViewById(R.id.img_steps).performClick();
        // Runs any posted main-thread work so the upload start is recorded before the next started
        // activity is read.
        ShadowLooper.idleMainLooper();
        Intent upload = shadowOf(recipe).getNextStartedActivity();
        assertEquals(Ac_UploadPicture.class.getName(), upload.getComponent().getClassName());
        assertEquals("r1002", upload.getStringExtra("hid"));
        assertEquals(2, upload.getIntExtra("stepnum", 0));
    }

    @Test
    public void privateNoteIsKept() throws Exception {
        Ac_Recipe recipe = openRecipe("r1004");
        // The add button reveals the note editor, and confirming must show the typed note in the
        // content view.
        recipe.findViewById(R.id.recipe_privatenotecard_ll_add).performClick();
        ((EditText) recipe.findViewById(R.id.recipe_privatenotecard_et_content2)).setText("نمک کمتر");
        recipe.findViewById(R.id.recipe_privatenotecard_img_confirm).performClick();
        assertEquals("نمک کمتر", text(recipe.findViewById(R.id.recipe_privatenotecard_tv_content2)));

        Ac_Recipe again = openRecipe("r1004");
        // On reopening, the note view must already be visible and hold the text, which shows the
        // note was stored and not just shown.
        assertEquals(View.VISIBLE, again.findViewById(R.id.recipe_privatenotecard_tv_content2).getVisibility());
        assertEquals("نمک کمتر", text(again.findViewById(R.id.recipe_privatenotecard_tv_content2)));
    }

    @Test
    public void shareTheRecipeAsText() throws Exception {
        Ac_Recipe recipe = openRecipe("r1001");
        // tv_camera is the share-as-text choice in this dialog, as the labels checked in the next
        // test show.
        dialogOpenedBy(recipe.findViewById(R.id.fr_acbar_share)).findViewById(R.id.tv_camera).performClick();
        Intent chooser = shadowOf(recipe).getNextStartedActivity();
        // Accepts the send intent whether it arrives wrapped in a chooser or started directly.
        Intent share = chooser.hasExtra(Intent.EXTRA_INTENT) ? chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold both the recipe title and a step's content, so the whole
        // recipe is written out.
        assertTrue(shared, shared.contains("زرشک پلو با مرغ") && shared.contains("بپزید."));
    }

    @Test
    public void shareDialogOffersLinkAndText() throws Exception {
        Ac_Recipe recipe = openRecipe("r1001");
        Dialog choose = dialogOpenedBy(recipe.findViewById(R.id.fr_acbar_share));
        assertTrue(choose instanceof ir.zendatia.papillon.papillonchef.dialogs.D_ShareRecipe);
        assertEquals("به اشتراک گذاری لینک", text(choose.findViewById(R.id.tv_gallery)));
        assertEquals("به اشتراک گذاری متن", text(choose.findViewById(R.id.tv_camera)));
        // The link choice must start a chooser around a plain-text send intent. That intent
        // carries the title as its subject and Logger.recipeUrl as its text, and the dialog must
        // be dismissed.
        choose.findViewById(R.id.tv_gallery).performClick();
        Intent chooser = shadowOf(recipe).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("زرشک پلو با مرغ", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Logger.recipeUrl("r1001"), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(!choose.isShowing());
    }

    @Test
    public void editorsChoiceIsSavedWhenOpenedUnderThatSetting() throws Exception {
        Ac_Settings settings = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        // Turns on the rel_autusave2 setting. Leaving settings asks to confirm the change, and
        // only the positive button keeps it.
        settings.findViewById(R.id.rel_autusave2).performClick();
        settings.onBackPressed();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // r1001 is opened as a control: it is not the editor's choice and must not be saved.
        openRecipe("r1001");
        openRecipe("r1002"); // the editor's choice
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        // Waiting for r1002's save first means the check that r1001 was not saved does not race a
        // save still in progress.
        Wait.until("the editor's choice is saved", () -> db.hasFullRecipe("r1002"));
        assertEquals(false, db.hasFullRecipe("r1001"));
        db.close();
    }
}
