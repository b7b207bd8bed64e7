package ir.zendatia.papillon.papillonchef.story.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.Ac_UP;
import ir.zendatia.papillon.papillonchef.Frag_Pictures;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.SignIn;
import ir.zendatia.papillon.papillonchef.Wait;
import ir.tapsell.plus.pU;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AdEvents;

/**
 * View stories: a profile's picture opens its stories, which play one after the other and close;
 * from the feed, the sponsored entries after a user play next (a Tapsell Plus native ad, then papad's story ad).
 */
@RunWith(RobolectricTestRunner.class)
public class StoryViewTest {

    @Test
    public void profileStoriesPlayThroughAndClose() throws Exception {
        SignIn.asMina(Robolectric.buildActivity(Activity.class).setup().get());
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), Ac_UP.class).putExtra("hid", "reza8p0o9i8u7y6t5r4e");
        Ac_UP up = Robolectric.buildActivity(Ac_UP.class, profile).setup().get();
        Wait.until("the profile is loaded", () -> "رضا".equals(((TextView) up.findViewById(R.id.profile_tv_name)).getText().toString()));
        up.findViewById(R.id.profile_img_user).performClick();
        Wait.until("the stories are fetched", () -> shadowOf(up).peekNextStartedActivity() != null);
        Intent open = shadowOf(up).getNextStartedActivity();
        assertEquals(Ac_View_Stories.class.getName(), open.getComponent().getClassName());

        Ac_View_Stories viewer = Robolectric.buildActivity(Ac_View_Stories.class, open).setup().get();
        View[] page = new View[1];
        Wait.until("the first story shows", () -> {
            for (Fragment f : viewer.getSupportFragmentManager().getFragments())
                if (f instanceof Fragment_Stories_Normal && f.getView() != null
                        && f.getView().findViewById(R.id.img_story_main).getVisibility() == View.VISIBLE
                        && ((ImageView) f.getView().findViewById(R.id.img_story_main)).getDrawable() != null)
                    page[0] = f.getView();
            return page[0] != null;
        });
        assertEquals("رضا", ((TextView) page[0].findViewById(R.id.txt_story_username)).getText().toString());
        Wait.until("the stories play (5 s each) and the viewer closes", 40, viewer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void feedPlaysSponsoredStoriesAfterTheUsers() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SignIn.asSara(host);
        // the followings' pictures tab (type 216) with the story feed on top
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Frag_Pictures.newInstance(201, "https://api.kitchenapp.example/v1/media/list?offset=@offset", true)).commitNow();
        RecyclerView[] feed = new RecyclerView[1];
        Wait.until("the feed shows its users", () -> {
            feed[0] = host.findViewById(R.id.recyclerview_feed);
            return feed[0] != null && feed[0].getAdapter().getItemCount() == 4 && feed[0].getChildCount() == 4;
        });
        // me, Reza, and the sponsored entries, which the row keeps out of sight
        assertEquals("رضا", ((TextView) feed[0].getChildAt(1).findViewById(R.id.tv_user_display_name)).getText().toString());
        assertEquals(View.GONE, feed[0].getChildAt(2).getVisibility());
        assertEquals(View.GONE, feed[0].getChildAt(3).getVisibility());
        feed[0].getChildAt(1).performClick();
        Wait.until("Reza's stories are fetched", () -> shadowOf(host).peekNextStartedActivity() != null);

        // Robolectric runs a story's progress bar to its end within one idle of the looper: wait for the end, then look at each page
        Ac_View_Stories viewer = Robolectric.buildActivity(Ac_View_Stories.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Wait.until("Reza's stories, then the sponsored ones, play and the viewer closes", 30, viewer::isFinishing);
        View[] pages = new View[3];
        for (Fragment f : viewer.getSupportFragmentManager().getFragments())
            pages[Integer.parseInt(f.getTag().substring(1))] = f.getView();
        // the Tapsell Plus page drew its native ad
        assertEquals(1, ((ViewGroup) pages[1].findViewById(R.id.main_container)).getChildCount());
        // papad's page played the story its ad server sent, marked sponsored
        assertTrue(AdEvents.all().contains("POST /v2/story-ad"));
        assertEquals("آگهی پاپاد", ((TextView) pages[2].findViewById(R.id.txt_story_username)).getText().toString());
        assertEquals(View.VISIBLE, pages[2].findViewById(R.id.txt_story_sponsored).getVisibility());
        assertNotNull(((ImageView) pages[2].findViewById(R.id.img_story_main)).getDrawable());
        // every entry's stories were seen, the ads' too
        for (pU user : (ArrayList<pU>) shadowOf(viewer).getResultIntent().getSerializableExtra("view_stories_users"))
            assertFalse(user.c, user.e);
    }
}
