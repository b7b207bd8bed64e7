/*
 * Checks the about and settings screens under Robolectric. The about test reads the version label
 * and follows the website click to a view intent. One settings test toggles two rows and confirms
 * the prompt that back shows, so the choices reach the UI_Properties preferences and the screen
 * finishes. The other opens the notification channel dialog and counts its rows.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsite() {
        // the side menu's "about" entry starts it with no extras
        Intent about = new Intent(RuntimeEnvironment.getApplication(), Ac_About.class);
        Ac_About screen = Robolectric.buildActivity(Ac_About.class, about).setup().get();
        // The version text is compared exactly as the screen renders it, digits included.
        assertEquals("نسخه ۳.۵.۳", ((TextView) screen.findViewById(R.id.tv_about_app_version)).getText().toString());
        screen.findViewById(R.id.about_tv_website).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://site.example", link.getDataString());
    }

    @Test
    public void settingsAskOnBackAndSaveTheChangedChoices() {
        Ac_Settings screen = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        CheckBox autoPlay = screen.findViewById(R.id.checkbox_video_auto_play);
        assertEquals(false, autoPlay.isChecked());
        // The row is clicked, not the check box, and the check box still becomes checked.
        screen.findViewById(R.id.rel_video_auto_play).performClick();
        // The value this row sets is read back below as 2.
        screen.findViewById(R.id.rel_autusave2).performClick();
        assertTrue(autoPlay.isChecked());

        // Going back after changes shows a question dialog. Its positive button saves the choices
        // and finishes the screen.
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button run before the preferences are read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, screen.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).getInt("autoPlay", 0));
        assertEquals(2, screen.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).getInt("automaticSaveRecipeSetting", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notificationChannelsListTheAppsChannelOnAFreshInstall() {
        Ac_Settings screen = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        screen.findViewById(R.id.tv_notif_channels).performClick();
        androidx.recyclerview.widget.RecyclerView channels = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rv_channels);
        // On a fresh install the dialog lists exactly one channel.
        assertEquals(1, channels.getAdapter().getItemCount());
    }
}
