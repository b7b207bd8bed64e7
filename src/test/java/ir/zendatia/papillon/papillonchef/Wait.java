package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waits for background work (AsyncTask on real threads) and the main looper (its clock moving on), up to 10 s unless told. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        until("the condition", condition);
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        until(what, 10, condition);
    }

    public static void until(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < seconds * 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for: " + what, condition.getAsBoolean());
    }
}
