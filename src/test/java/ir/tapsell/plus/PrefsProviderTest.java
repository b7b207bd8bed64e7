/*
 * Checks PrefsProvider's values on a fresh Robolectric application. It then checks that its
 * getters read keys written directly into the UI_Properties preferences file, and that its setters
 * round-trip through their getters.
 */
package ir.tapsell.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Fresh-install defaults and the keys the settings screen and the server config write.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsProviderTest {

    @Test
    public void freshInstallDefaults() {
        Context c = RuntimeEnvironment.getApplication();
        // No automatic saving, ask once about saving liked recipes, stories right to left.
        assertEquals(1, PrefsProvider.getAutomaticSaveRecipeSetting(c));
        assertEquals(0, PrefsProvider.getOnLikeSaveRecipeSetting(c));
        assertTrue(PrefsProvider.isStoryRtl(c));
        assertFalse(PrefsProvider.isRecipeDeletedByUser(c, "r1"));
        // With no key stored, the minimum is 10. The second argument picks the key's suffix, so 3
        // reads sp_min_views_to_send_3.
        assertEquals(10, PrefsProvider.getMinimumStatsToSend(c, 3));
    }

    @Test
    public void readsWhatSettingsAndConfigWrite() {
        Context c = RuntimeEnvironment.getApplication();
        // Ac_Settings and GeneralInfo write these keys into UI_Properties directly.
        c.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE).edit()
                .putInt("automaticSaveRecipeSetting", 3)
                .putBoolean("story_rtl", false)
                .putInt("sp_min_views_to_send_3", 4)
                .apply();
        // apply() updates the in-memory preferences at once, so these reads see the new values
        // without waiting for the disk write.
        assertEquals(3, PrefsProvider.getAutomaticSaveRecipeSetting(c));
        assertFalse(PrefsProvider.isStoryRtl(c));
        assertEquals(4, PrefsProvider.getMinimumStatsToSend(c, 3));

        PrefsProvider.setOnLikeSaveRecipeSetting(c, 2);
        assertEquals(2, PrefsProvider.getOnLikeSaveRecipeSetting(c));
        PrefsProvider.setRecipeDeletedByUser(c, "r1");
        assertTrue(PrefsProvider.isRecipeDeletedByUser(c, "r1"));
        // Deletion is recorded per recipe id, so r2 stays unmarked.
        assertFalse(PrefsProvider.isRecipeDeletedByUser(c, "r2"));
        // One setter stores duration and size together; separate getters read them back.
        PrefsProvider.setVideoMaximumDurationAndSize(c, 90, 30720);
        assertEquals(90, PrefsProvider.getMaxVideoDuration(c));
        assertEquals(30720, PrefsProvider.getMaxVideoSize(c));
    }
}
