package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.tabs.TabLayout;

import ir.tapsell.plus.PrefsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app from its launcher against the backend stand-in and walks it the way a person would,
 * through its own buttons from the main screen, writing a picture of each screen it reaches to target/screens
 * and the list of steps with "ok" or the error to target/screens/index.txt. Only the start (launcher, splash,
 * main screen) must work; any later step that fails is recorded and the tour goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {

    /** One step of the tour: does what a person does and gives back what is on the screen then (an Activity or a Dialog). */
    interface Step {
        Object run() throws Exception;
    }

    private static final File DIR = new File("target/screens");
    private final Map<String, String> done = new LinkedHashMap<>();
    private MP mp;
    /** What the last step that worked showed. */
    private Object shown;

    @Test
    public void tour() throws Exception {
        DIR.mkdirs();
        launch();
        AHBottomNavigation bar = mp.findViewById(R.id.bottom_navigation);
        assertEquals("ok", done.get("01_splash"));
        assertEquals("ok", done.get("02_main_home"));

        // the bottom bar's pages
        String[] tabs = {"search", "pictures", "home", "videos", "articles"};
        for (int position : new int[] {1, 3, 4, 0}) {
            step("tab_" + tabs[position], () -> {
                bar.setCurrentItem(position);
                return settled(mp);
            });
        }

        // what the pages open
        step("recipe", () -> {
            bar.setCurrentItem(2);
            snapQuietly(settled(mp));
            return open(mp, first(recipeArea(), R.id.card_view));
        });
        step("article", () -> open(mp, first(page(2).getView().<LinearLayout>findViewById(R.id.ll_items).getChildAt(2), R.id.card_view)));
        step("picture", () -> {
            bar.setCurrentItem(1);
            snapQuietly(settled(mp));
            return open(mp, first(page(1).getView(), R.id.img_comment));
        });

        // the side menu and the screens it opens
        DrawerLayout drawer = mp.findViewById(R.id.drawer_layout);
        step("side_menu", () -> {
            bar.setCurrentItem(2);
            mp.findViewById(R.id.menuLogo).performClick();
            Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
            Wait.until("the side menu opens", () -> {
                mp.getWindow().getDecorView().draw(frame); // a frame moves the slide on
                return drawer.isDrawerOpen(Gravity.END);
            });
            return mp;
        });
        Object[][] menu = {
                {"shopping_list", R.id.rel_cart},
                {"settings", R.id.rel_Settings},
                {"about", R.id.rel_about},
                {"messages", R.id.rel_announcements},
                {"categories", R.id.menu_cats_rel},
                {"latest_saved_recipes", R.id.rel_latestfoods},
        };
        for (Object[] entry : menu) {
            step((String) entry[0], () -> open(mp, mp.findViewById((Integer) entry[1])));
        }
        step("offline_search", () -> dialog(mp.findViewById(R.id.menu_rel_offline_search)));
        step("offline_search_results", () -> {
            Dialog search = ShadowDialog.getLatestDialog();
            ((EditText) search.findViewById(R.id.advse_et_search)).setText("سالاد");
            search.findViewById(R.id.advse_ll_ch_title).performClick();
            return open(mp, search.findViewById(R.id.advse_btn_search));
        });
        step("what_can_i_cook_asks_to_log_in", () -> dialog(mp.findViewById(R.id.rel_chibepazam)));

        // logging in from the side menu's header
        PeopleServer.firebase(); // what Firebase's init provider does when the app starts
        step("login_required", () -> dialog(mp.findViewById(R.id.menu_user_area_fr)));
        step("login", () -> dialog(ShadowDialog.getLatestDialog().findViewById(R.id.lr_tv_log)));
        step("logged_in", () -> {
            Dialog login = ShadowDialog.getLatestDialog();
            ((EditText) login.findViewById(R.id.login_et_phone)).setText("9121111111");
            ((EditText) login.findViewById(R.id.login_et_password)).setText("sara1234");
            login.findViewById(R.id.lr_tv_log).performClick();
            Wait.until("the server accepts the login", () -> UserSession.isLoggedIn(mp));
            return settled(mp);
        });

        // what a logged-in person opens
        step("own_profile", () -> profile(open(mp, mp.findViewById(R.id.menu_user_area_fr))));
        step("own_followings", () -> {
            Activity list = open((Activity) shown, ((Activity) shown).findViewById(R.id.profile_ll_followings));
            RecyclerView rows = list.findViewById(R.id.recyclerview_userlist);
            Wait.until("the server's list of followings", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
            return settled(list);
        });
        step("followed_user_profile", () -> profile(open((Activity) shown,
                first(((Activity) shown).getWindow().getDecorView(), R.id.profile_tv_name))));
        step("view_stories", () -> {
            Activity profile = (Activity) shown;
            drain(profile);
            profile.findViewById(R.id.profile_img_user).performClick();
            Wait.until("the user's stories are fetched", () -> shadowOf(profile).peekNextStartedActivity() != null);
            return start(shadowOf(profile).getNextStartedActivity());
        });
        step("what_can_i_cook", () -> open(mp, mp.findViewById(R.id.rel_chibepazam)));
        step("liked_ones", () -> open(mp, mp.findViewById(R.id.rel_favorites)));
        step("notifications", () -> open(mp, mp.findViewById(R.id.rel_acbar_notif)));
        step("user_profile", () -> {
            drawer.closeDrawer(Gravity.END, false);
            bar.setCurrentItem(2);
            snapQuietly(settled(mp));
            return profile(open(mp, first(recipeArea(), R.id.tv_user_name)));
        });
        step("story_row", () -> {
            bar.setCurrentItem(1);
            TabLayout pageTabs = page(1).requireView().findViewById(R.id.tabs);
            pageTabs.getTabAt(pageTabs.getTabCount() - 1).select(); // the pictures page's tab with the story row (type 216)
            Wait.until("the row shows the followed users", () -> mp.<RecyclerView>findViewById(R.id.recyclerview_feed) != null
                    && mp.<RecyclerView>findViewById(R.id.recyclerview_feed).getChildCount() > 1);
            return settled(mp);
        });
        step("story_row_stories", () -> {
            drain(mp);
            mp.<RecyclerView>findViewById(R.id.recyclerview_feed).getChildAt(1).performClick();
            Wait.until("the user's stories are fetched", () -> shadowOf(mp).peekNextStartedActivity() != null);
            return start(shadowOf(mp).getNextStartedActivity());
        });
        Object[][] send = {
                {"send_recipe", R.id.floating_action_button_recipe},
                {"upload_picture", R.id.floating_action_button_picture},
                {"upload_video", R.id.floating_action_button_video},
                {"create_story", R.id.floating_action_button_story},
        };
        for (Object[] entry : send) {
            step((String) entry[0], () -> open(mp, mp.findViewById((Integer) entry[1])));
        }
    }

    /** Starts the app from the manifest's launcher: Blk opens the splash, which opens MP after 1.5 s. */
    private void launch() throws Exception {
        Blk launcher = Robolectric.buildActivity(Blk.class).setup().get();
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        // a later launch: the splash fetches the server's config and opens the main screen after 1.5 s
        PrefsProvider.getFirstTimePrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isItF_db_9", false).commit();
        Ac_Splash splashScreen = Robolectric.buildActivity(Ac_Splash.class, splash).setup().get();
        step("splash", () -> splashScreen);
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(splashScreen).getNextStartedActivity();
        assertEquals(MP.class.getName(), main.getComponent().getClassName());
        mp = HomeJobsTest.built(Robolectric.buildActivity(MP.class, main).setup().get());
        step("main_home", () -> {
            Wait.until("the home page lists the server's items", () -> page(2) != null
                    && page(2).getView().<LinearLayout>findViewById(R.id.ll_items).getChildCount() > 1);
            return settled(mp);
        });
    }

    /** Runs a step and snaps what it shows; a failure is written down and the tour goes on. */
    private void step(String name, Step step) {
        String numbered = String.format("%02d_%s", done.size() + 1, name);
        try {
            Object screen = step.run();
            snap(screen, numbered);
            shown = screen;
            done.put(numbered, "ok");
        } catch (Throwable e) {
            done.put(numbered, String.valueOf(e).replace('\n', ' '));
        }
        // written after every step, so that it also tells where a tour that hangs stopped
        try (PrintWriter index = new PrintWriter(new File(DIR, "index.txt"), "UTF-8")) {
            done.forEach((taken, result) -> index.println(taken + ": " + result));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The page fragment of MP's bottom bar at this position (ViewPager2 tags them "f" + position). */
    private Fragment page(int position) {
        return mp.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /** The home page's first area of recipes. */
    private View recipeArea() {
        return page(2).getView().<LinearLayout>findViewById(R.id.ll_items).getChildAt(1);
    }

    /** The first view with this id that is on the screen under root. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View root, int id) {
        if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new Rect()))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), id);
                if (found != null)
                    return (T) found;
            }
        return null;
    }

    private static void drain(Activity from) {
        while (shadowOf(from).getNextStartedActivity() != null) {
        }
    }

    /** Taps the view and opens the screen it starts. */
    private static Activity open(Activity from, View view) throws Exception {
        assertNotNull("nothing to tap", view);
        drain(from);
        view.performClick();
        ShadowLooper.idleMainLooper();
        return start(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        assertNotNull("the tap started no screen", intent);
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return settled(Robolectric.buildActivity(screen, intent).setup().get());
    }

    /** Taps the view and gives back the dialog it shows. */
    private static Dialog dialog(View view) {
        assertNotNull("nothing to tap", view);
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull("the tap showed no dialog", shown == before ? null : shown);
        return shown;
    }

    private static Activity profile(Activity profile) throws InterruptedException {
        TextView name = profile.findViewById(R.id.profile_tv_name);
        Wait.until("the profile is loaded", () -> name.getText().length() > 0);
        return settled(profile);
    }

    /** Lets the screen's background work (server calls, pictures) finish: 1.5 s of real time and looper time. */
    private static <T> T settled(T screen) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return screen;
    }

    /** Draws the screen without keeping the picture: lays out lists so that their rows can be tapped. */
    private static void snapQuietly(Object screen) {
        draw(screen);
    }

    private static void snap(Object screen, String name) throws Exception {
        Bitmap bitmap = draw(screen);
        try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lays out and draws an activity's window, or a dialog's window over its activity, at 720x1280. */
    private static Bitmap draw(Object screen) {
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (screen instanceof Dialog) {
            Dialog dialog = (Dialog) screen;
            Activity owner = owner(dialog.getContext());
            if (owner != null)
                canvas.drawBitmap(draw(owner), 0, 0, null);
            canvas.drawColor(0x99000000);
            View root = dialog.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(680, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1240, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            canvas.translate((720 - root.getWidth()) / 2f, (1280 - root.getHeight()) / 2f);
            root.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
            View root = ((Activity) screen).getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            root.draw(canvas);
        }
        return bitmap;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }
}
