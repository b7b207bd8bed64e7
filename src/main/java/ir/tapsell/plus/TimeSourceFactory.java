/*
 * Gives real scheduling and clock access to code written against TimeSource.
 */
package ir.tapsell.plus;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class TimeSourceFactory implements TimeSource {
    protected TimeSourceFactory() {
        super();
    }

    @Override
    public final SchedulerHandle newHandler(Looper looper, Handler.Callback callback) {
        // Builds a Handler on the given looper whose messages go to callback, wrapped as a
        // HandlerScheduler.
        return new HandlerScheduler(new Handler(looper, callback));
    }

    @Override
    public final long elapsedRealtime() {
        // Milliseconds since boot, including deep sleep, so wall-clock changes do not affect it.
        return SystemClock.elapsedRealtime();
    }
}
