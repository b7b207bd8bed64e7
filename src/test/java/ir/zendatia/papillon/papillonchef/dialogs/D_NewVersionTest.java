/*
 * Checks under Robolectric that the update prompt, shown over a plain activity that has been fully
 * set up, is still showing after back is pressed. Everything runs on the test thread, so no
 * waiting is needed.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The update prompt: a forced update can't be put aside. */
@RunWith(RobolectricTestRunner.class)
public class D_NewVersionTest {

    @Test
    public void aForcedUpdateStaysOpenOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        D_NewVersion prompt = new D_NewVersion(activity, 1, "212", "نسخه جدید", null, "https://cookbook.example/app.apk", "");
        prompt.show();
        prompt.onBackPressed();
        assertTrue("the forced update prompt stays", prompt.isShowing());
    }
}
