/*
 * Checks the app's start: the launcher Blk starts the splash, the splash opens MP, and the main
 * screen stays open. start() runs the same chain for other tests, and returns the MP after
 * HomeJobsTest.built. Unlike the test, start() leaves the first-run flag unset and waits for the
 * splash to finish rather than advancing the looper a fixed time.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ir.tapsell.plus.PrefsProvider;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** A new user's start: the launcher, the splash with its first-run import and config fetch, the main screen. */
    public static MP start() throws InterruptedException {
        // The launcher's own started intent builds the splash, so the splash gets whatever Blk put
        // in it.
        Intent splash = shadowOf(Robolectric.buildActivity(Blk.class).setup().get()).getNextStartedActivity();
        Ac_Splash splashActivity = Robolectric.buildActivity(Ac_Splash.class, splash).setup().get();
        Wait.until("the splash opens the main screen", splashActivity::isFinishing);
        return HomeJobsTest.built(Robolectric.buildActivity(MP.class, shadowOf(splashActivity).getNextStartedActivity()).setup().get());
    }

    @Test
    public void launcherOpensSplashThenMainScreen() {
        Blk launcher = Robolectric.buildActivity(Blk.class).setup().get();
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Ac_Splash.class.getName(), splash.getComponent().getClassName());

        // after the first-run import the splash waits 1.5 s, then opens the main screen
        PrefsProvider.getFirstTimePrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isItF_db_9", false).commit();
        Ac_Splash splashActivity = Robolectric.buildActivity(Ac_Splash.class, splash).setup().get();
        // Advancing 1600 ms passes the splash's 1.5 s delay with 100 ms to spare; a shorter idle
        // leaves no intent for the next line.
        ShadowLooper.idleMainLooper(1600, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent main = shadowOf(splashActivity).getNextStartedActivity();
        assertEquals(MP.class.getName(), main.getComponent().getClassName());
        assertEquals(true, splashActivity.isFinishing());

        // Built from the splash's intent, as the system would start it.
        MP mainScreen = Robolectric.buildActivity(MP.class, main).setup().get();
        assertEquals(false, mainScreen.isFinishing());
    }
}
