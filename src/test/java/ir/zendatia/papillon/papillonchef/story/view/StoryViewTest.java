package ir.zendatia.papillon.papillonchef.story.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.zendatia.papillon.papillonchef.Ac_UP;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.SignIn;
import ir.zendatia.papillon.papillonchef.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** View stories: a profile's picture opens its stories, which play one after the other and close. */
@RunWith(RobolectricTestRunner.class)
public class StoryViewTest {

    @Test
    public void profileStoriesPlayThroughAndClose() throws Exception {
        SignIn.asSara(Robolectric.buildActivity(Activity.class).setup().get());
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
}
