/*
 * Runs a timer callback without keeping the timer alive: when run, it notifies the timer's
 * listeners only if the timer has not been collected.
 */
package ir.tapsell.plus;

import java.lang.ref.WeakReference;

final class WeakTaskRunner implements Runnable {

    private final WeakReference ownerRef;

    WeakTaskRunner(PausableDelayTimer owner, TimerAccess access) {
        // The weak reference lets a pending runnable outlive the timer without preventing its
        // collection.
        this.ownerRef = new WeakReference(owner);
    }

    @Override
    public final void run() {
        ListenerHost host = (PausableDelayTimer) this.ownerRef.get();
        // If the timer was already collected, the run does nothing.
        if (host != null) {
            host.forEachListener(listener -> ((TimerListener) listener).onTimerFired());
        }
    }
}
