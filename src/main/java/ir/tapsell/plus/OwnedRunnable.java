/*
 * Runnable that holds a CancellableTask for its string form and uses AbstractOwnableSynchronizer
 * to record which thread owns it.
 */
package ir.tapsell.plus;

import java.util.concurrent.locks.AbstractOwnableSynchronizer;

final class OwnedRunnable extends AbstractOwnableSynchronizer implements Runnable {
    private final CancellableTask task;

    OwnedRunnable(CancellableTask cancellableTask, AccessMarker accessMarker) {
        this.task = cancellableTask;
    }

    // Lets other classes record the thread that owns this runnable.
    static void setOwner(OwnedRunnable runnable, Thread thread) {
        runnable.setOwnerThread(thread);
    }

    @Override // java.lang.Runnable
    public final void run() {
    }

    @Override // java.lang.Object
    public final String toString() {
        // Delegates to the wrapped task, so logs and debuggers show the task rather than this
        // wrapper.
        return this.task.toString();
    }

    private void setOwnerThread(Thread thread) {
        // setExclusiveOwnerThread is protected in AbstractOwnableSynchronizer, so this private
        // method is how the static setOwner reaches it.
        super.setExclusiveOwnerThread(thread);
    }
}
