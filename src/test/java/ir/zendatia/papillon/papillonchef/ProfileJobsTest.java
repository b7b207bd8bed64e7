package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.zendatia.papillon.papillonchef.dialogs.D_EditProfile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void startServer() {
        Backend.start();
    }

    @org.junit.Before
    public void firebase() {
        PeopleServer.firebase();
    }

    @Test
    public void ownProfileSharesItsLinkAndLogsOutFromTheEditMenu() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9121111111", "sara1234");
        // the settings screen's "edit profile" opens the own profile
        host.findViewById(R.id.tv_title_edit_profile).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        Ac_UP profile = Robolectric.buildActivity(Ac_UP.class, open).setup().get();
        TextView name = profile.findViewById(R.id.profile_tv_name);
        PeopleServer.await(() -> "سارا".equals(name.getText().toString()));

        profile.findViewById(R.id.fr_acbar_share).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://cooking-site.example/user/sara4k2m9x7q1w3e5r6t", share.getStringExtra(Intent.EXTRA_TEXT));

        profile.findViewById(R.id.fab_profile).performClick();
        ShadowLooper.idleMainLooper();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof D_EditProfile);
        edit.findViewById(R.id.logout).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserSession.isLoggedIn(profile));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void followingAUserPutsMeInTheirFollowersList() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9123333333", "mina1234");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_UP.class)
                .putExtra("hid", "sara4k2m9x7q1w3e5r6t").putExtra("name", "سارا");
        Ac_UP profile = Robolectric.buildActivity(Ac_UP.class, open).setup().get();
        TextView name = profile.findViewById(R.id.profile_tv_name);
        PeopleServer.await(() -> "سارا".equals(name.getText().toString()));

        FloatingActionButton fab = profile.findViewById(R.id.fab_profile);
        assertEquals(R.drawable.follow, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        PeopleServer.await(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.followed);

        profile.findViewById(R.id.profile_ll_followers).performClick();
        Intent list = shadowOf(profile).getNextStartedActivity();
        Ac_UserList users = Robolectric.buildActivity(Ac_UserList.class, list).setup().get();
        RecyclerView rows = users.findViewById(R.id.recyclerview_userlist);
        PeopleServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.append(((TextView) rows.getChildAt(i).findViewById(R.id.profile_tv_name)).getText()).append(' ');
        assertTrue(names.toString(), names.toString().contains("مینا"));
    }
}
