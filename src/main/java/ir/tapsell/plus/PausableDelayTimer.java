/*
 * Runs a one-shot delayed task on a scheduled executor and measures its deadline with the clock's
 * elapsedRealtime, so the wait can be paused and resumed with the time left. updateDelay
 * reschedules only when the old deadline has passed or the new delay ends sooner. pause cancels
 * the pending future and records the time left, and resume schedules that remainder again. Every
 * state change is synchronized on the instance.
 */
package ir.tapsell.plus;

import java.util.Collections;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PausableDelayTimer extends ListenerCollection {
    private final Clock2 clock;
    private final ScheduledExecutorService scheduler;
    private ScheduledFuture scheduledTask;
    /**
     * Starts at -1, before any reschedule, so the first updateDelay reschedules whenever the clock
     * reads zero or more.
     */
    private long deadlineMillis = -1;
    private long remainingMillis = -1;
    private boolean paused = false;

    public PausableDelayTimer(ScheduledExecutorService scheduledExecutorService, Clock2 clock) {
        super(Collections.emptySet());
        this.scheduler = scheduledExecutorService;
        this.clock = clock;
    }

    private synchronized void reschedule(long delayMillis) {
        Future scheduledFuture = this.scheduledTask;
        if (scheduledFuture != null && !scheduledFuture.isDone()) {
            this.scheduledTask.cancel(true);
        }
        this.deadlineMillis = this.clock.elapsedRealtime() + delayMillis;
        this.scheduledTask = this.scheduler.schedule(new WeakTaskRunner(this, null), delayMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void updateDelay(int seconds) {
        if (seconds > 0) {
            long millis = TimeUnit.SECONDS.toMillis(seconds);
            if (this.paused) {
                long remaining = this.remainingMillis;
                // While paused, this only shrinks the stored remainder; a remainder of -1, meaning
                // nothing was pending, is left alone, so resume schedules nothing.
                if (remaining > 0 && millis < remaining) {
                    this.remainingMillis = millis;
                }
            } else if (this.clock.elapsedRealtime() > this.deadlineMillis || this.deadlineMillis - this.clock.elapsedRealtime() > millis) {
                reschedule(millis);
            }
        }
    }

    public synchronized void runNow() {
        this.paused = false;
        reschedule(0L);
    }

    public synchronized void pause() {
        if (!this.paused) {
            Future scheduledFuture = this.scheduledTask;
            if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
                this.scheduledTask.cancel(true);
                // This can be zero or negative if the deadline already passed; resume then skips
                // rescheduling.
                this.remainingMillis = this.deadlineMillis - this.clock.elapsedRealtime();
            } else {
                this.remainingMillis = -1L;
            }
            this.paused = true;
        }
    }

    public synchronized void resume() {
        if (this.paused) {
            // A future exists here because a positive remainder is set only when pause cancelled
            // one.
            if (this.remainingMillis > 0 && this.scheduledTask.isCancelled()) {
                reschedule(this.remainingMillis);
            }
            this.paused = false;
        }
    }
}
