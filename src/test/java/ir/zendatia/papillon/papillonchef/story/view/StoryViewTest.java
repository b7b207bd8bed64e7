package ir.zendatia.papillon.papillonchef.story.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.tabs.TabLayout;

import ir.zendatia.papillon.papillonchef.Ac_UP;
import ir.zendatia.papillon.papillonchef.Ac_UserList;
import ir.zendatia.papillon.papillonchef.HomeJobsTest;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.MP;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.SignIn;
import ir.zendatia.papillon.papillonchef.Wait;
import ir.tapsell.plus.StoryFeedUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AdEvents;

/**
 * View stories: a profile's picture opens its stories, which play one after the other and close, with the
 * story's menu (report on another's, delete on mine) and, on mine, the viewers; from the picture page's story
 * row, the sponsored entries after a user play next (a Tapsell Plus native ad, then papad's story ad).
 */
@RunWith(RobolectricTestRunner.class)
public class StoryViewTest {

    @Test
    public void profileStoriesPlayThroughAndClose() throws Exception {
        SignIn.asMina(Robolectric.buildActivity(Activity.class).setup().get());
        Ac_View_Stories viewer = fromProfile("reza8p0o9i8u7y6t5r4e");
        assertEquals("رضا", ((TextView) firstStory(viewer).findViewById(R.id.txt_story_username)).getText().toString());
        Wait.until("the stories play (5 s each) and the viewer closes", 40, viewer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void moreButtonOffersReportOnAnothersStory() throws Exception {
        SignIn.asMina(Robolectric.buildActivity(Activity.class).setup().get());
        firstStory(fromProfile("reza8p0o9i8u7y6t5r4e")).findViewById(R.id.container_story_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof StoryMoreDialog);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_report).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_delete).getVisibility());
    }

    @Test
    public void theOlderStoryMenuOffersToContinueAPausedStory() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        D_StoryMore menu = new D_StoryMore(host, new HashMap<>(), "reza8p0o9i8u7y6t5r4e", "reza8p0o9i8u7y6t5r4e", true, false, null);
        menu.show();
        assertEquals("ادامه پخش", ((TextView) menu.findViewById(R.id.tv_pause_or_resume)).getText().toString());
    }

    @Test
    public void myStoriesFromMyProfileShowTheirViewers() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Mina, who has seen Reza's newer story, sees the older one too: here a story plays through within
        // one idle of the looper, so either may be on when the menu holds it
        SignIn.asMina(host);
        HashMap<String, String> seen = new HashMap<>();
        seen.put("stories", "[{\"id\":\"701\"}]");
        HttpHelper.postWithParams("https://stories.example/v1/mark-seen", seen, host);
        SignIn.asReza(host);
        Ac_View_Stories viewer = fromProfile("reza8p0o9i8u7y6t5r4e");
        View[] story = new View[1];
        Wait.until("my stories are on", () -> {
            for (Fragment f : viewer.getSupportFragmentManager().getFragments())
                if (f instanceof Fragment_Stories_Normal && f.getView() != null
                        && f.getView().findViewById(R.id.container_story_more).getVisibility() == View.VISIBLE)
                    story[0] = f.getView();
            return story[0] != null;
        });
        story[0].findViewById(R.id.container_story_more).performClick(); // the menu holds the story
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.VISIBLE, story[0].findViewById(R.id.container_story_viewers).getVisibility());
        story[0].findViewById(R.id.container_story_viewers).performClick();
        Ac_UserList list = Robolectric.buildActivity(Ac_UserList.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview_userlist);
        Wait.until("the viewers list shows who saw it", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
    }

    /** Opens the user's profile and taps its picture: the stories screen it starts. */
    public static Ac_View_Stories fromProfile(String hid) throws Exception {
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), Ac_UP.class).putExtra("hid", hid);
        Ac_UP up = Robolectric.buildActivity(Ac_UP.class, profile).setup().get();
        Wait.until("the profile is fetched", () -> ((TextView) up.findViewById(R.id.profile_tv_followers_num)).getText().length() > 0);
        up.findViewById(R.id.profile_img_user).performClick();
        Wait.until("the stories are fetched", () -> shadowOf(up).peekNextStartedActivity() != null);
        Intent open = shadowOf(up).getNextStartedActivity();
        assertEquals(Ac_View_Stories.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(Ac_View_Stories.class, open).setup().get();
    }

    /** The page of the viewer's first story, once its picture shows. */
    public static View firstStory(Ac_View_Stories viewer) throws Exception {
        View[] page = new View[1];
        Wait.until("the first story shows", () -> {
            for (Fragment f : viewer.getSupportFragmentManager().getFragments())
                if (f instanceof Fragment_Stories_Normal && f.getView() != null
                        && f.getView().findViewById(R.id.img_story_main).getVisibility() == View.VISIBLE
                        && ((ImageView) f.getView().findViewById(R.id.img_story_main)).getDrawable() != null)
                    page[0] = f.getView();
            return page[0] != null;
        });
        return page[0];
    }

    @Test
    public void picturePageRowPlaysAUserThenTheNextInTheRowsOrder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MP host = Robolectric.buildActivity(MP.class).setup().get();
        SignIn.asSara(host);
        AHBottomNavigation bar = host.findViewById(R.id.bottom_navigation);
        HomeJobsTest.built(host);
        bar.setCurrentItem(1); // the pictures page: its last tab (type 216) has the story row on top
        TabLayout tabs = host.getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.tabs);
        Wait.until("the page's tabs are loaded", () -> tabs.getTabCount() == 3);
        tabs.getTabAt(2).select();
        RecyclerView[] feed = new RecyclerView[1];
        Wait.until("the feed shows its users", () -> {
            feed[0] = host.findViewById(R.id.recyclerview_feed);
            return feed[0] != null && feed[0].getAdapter().getItemCount() == 5 && feed[0].getChildCount() == 5;
        });
        // me, Reza, the sponsored entries at their places, which the row keeps out of sight, and Kaveh
        assertEquals("رضا", ((TextView) feed[0].getChildAt(1).findViewById(R.id.tv_user_display_name)).getText().toString());
        assertEquals(View.GONE, feed[0].getChildAt(2).getVisibility());
        assertEquals(View.GONE, feed[0].getChildAt(3).getVisibility());
        assertEquals("کاوه", ((TextView) feed[0].getChildAt(4).findViewById(R.id.tv_user_display_name)).getText().toString());
        feed[0].getChildAt(1).performClick();
        Wait.until("Reza's stories are fetched", () -> shadowOf(host).peekNextStartedActivity() != null);

        // Robolectric runs a story's progress bar to its end within one idle of the looper: wait for the end, then look at each page
        Ac_View_Stories viewer = Robolectric.buildActivity(Ac_View_Stories.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Wait.until("Reza's stories, the sponsored ones, then Kaveh's play and the viewer closes", 30, viewer::isFinishing);
        View[] pages = new View[4];
        for (Fragment f : viewer.getSupportFragmentManager().getFragments())
            pages[Integer.parseInt(f.getTag().substring(1))] = f.getView();
        // the Tapsell Plus page drew its native ad
        assertEquals(1, ((ViewGroup) pages[1].findViewById(R.id.main_container)).getChildCount());
        // papad's page played the story its ad server sent, marked sponsored
        assertTrue(AdEvents.all().contains("POST /v2/story-ad"));
        assertEquals("آگهی پاپاد", ((TextView) pages[2].findViewById(R.id.txt_story_username)).getText().toString());
        assertEquals(View.VISIBLE, pages[2].findViewById(R.id.txt_story_sponsored).getVisibility());
        assertNotNull(((ImageView) pages[2].findViewById(R.id.img_story_main)).getDrawable());
        // then the next user's stories
        assertEquals("کاوه", ((TextView) pages[3].findViewById(R.id.txt_story_username)).getText().toString());
        // every entry's stories were seen, the ads' too
        for (StoryFeedUser user : (ArrayList<StoryFeedUser>) shadowOf(viewer).getResultIntent().getSerializableExtra("view_stories_users"))
            assertFalse(user.c, user.e);
    }
}
