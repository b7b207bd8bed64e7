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

import ir.zendatia.papillon.papillonchef.dialogs.D_EditProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private Ac_UP openOwnProfile() {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        UserSession.saveLogin(host, "at-1", "rt-1", "Sara", "sara", null, null, "u1", "", "4a9c6d");
        // the settings screen's "edit profile" opens the own profile
        host.findViewById(R.id.tv_title_edit_profile).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(Ac_UP.class, open).setup().get();
    }

    @Test
    public void ownProfileSharesItsLinkAndLogsOutFromTheEditMenu() {
        Ac_UP profile = openOwnProfile();
        assertEquals("Sara", ((TextView) profile.findViewById(R.id.profile_tv_name)).getText().toString());

        profile.findViewById(R.id.fr_acbar_share).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://cooking-site.example/user/u1", share.getStringExtra(Intent.EXTRA_TEXT));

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
}
