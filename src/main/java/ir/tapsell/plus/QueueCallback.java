/*
 * Completion callback for the queue's pending load, run under the queue's monitor. Success clears
 * the pending slot, puts the item back at the head and starts the next one when the state is 1.
 * Failure only clears the slot.
 */
package ir.tapsell.plus;

final class QueueCallback implements LoadCallback {
    final RequestQueue queue;
    final ExecutorSource item;

    QueueCallback(RequestQueue queue, ExecutorSource item) {
        this.queue = queue;
        this.item = item;
    }

    @Override // ir.tapsell.plus.LoadCallback
    public final void onSuccess(Object result) {
        synchronized (this.queue) {
            RequestQueue.setPending(this.queue, null);
            // addFirst puts this item before any others, so it is the next one taken.
            RequestQueue.getItems(this.queue).addFirst(this.item);
            if (RequestQueue.getState(this.queue) == 1) {
                RequestQueue.startNext(this.queue);
            }
        }
    }

    @Override // ir.tapsell.plus.LoadCallback
    public final void onFailure(Throwable th) {
        synchronized (this.queue) {
            RequestQueue.setPending(this.queue, null);
        }
    }
}
