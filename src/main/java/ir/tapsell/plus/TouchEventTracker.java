/*
 * Keeps copies of the newest ACTION_UP and ACTION_DOWN touch events seen so far. It also returns a
 * future that is wrapped with a timeout taken from AdFlags. Both fields start as synthetic events
 * at time 0, so the first real up or down event with a later time replaces them.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.view.MotionEvent;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TouchEventTracker {

    private final Context context;
    private final ScheduledExecutorService executor;
    private final ReservedMarkerB config;
    private final TimingSource timer;
    /**
     * Action 1 is ACTION_UP and action 0 is ACTION_DOWN, both at event time 0.
     */
    private MotionEvent upEvent = MotionEvent.obtain(0, 0, 1, 0.0F, 0.0F, 0);
    private MotionEvent downEvent = MotionEvent.obtain(0, 0, 0, 0.0F, 0.0F, 0);

    public TouchEventTracker(Context context, ScheduledExecutorService executor, ReservedMarkerB config,
                             TimingSource timer) {
        this.context = context;
        this.executor = executor;
        this.config = config;
        this.timer = timer;
    }

    public final ListenableFuture withTimeout() {
        // Starts from an already completed null future and gives FutureUtils.withTimeout the
        // AdFlags.timeoutMs value in milliseconds plus the executor. The result must be a
        // ChainableFuture, or the cast throws.
        final ListenableFuture future = (ChainableFuture) FutureUtils.withTimeout(ChainableFuture.from(FutureUtils.immediate(null)),
                ((Long) AdFlags.timeoutMs.get()).longValue(),
                TimeUnit.MILLISECONDS,
                executor);

        return future;
    }

    public final void recordEvent(MotionEvent event) {
        // Only a strictly later event replaces the stored one, so an event with an equal time
        // keeps the older copy. Other actions, such as MOVE or CANCEL, are ignored.
        // MotionEvent.obtain makes a copy, so the caller may recycle its own event afterwards.
        if (event.getAction() ==  MotionEvent.ACTION_UP && event.getEventTime() > upEvent.getEventTime()) {
            upEvent = MotionEvent.obtain(event);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEventTime() > downEvent.getEventTime()) {
            downEvent = MotionEvent.obtain(event);
        }

    }
}
