/*
 * Passes a load outcome to the combiner reached through the owner's combiner field. Success
 * completes the pending request and drops the value; failure completes it with the throwable.
 */
package ir.tapsell.plus;

final class ForwardingCallback implements LoadCallback {
    final CombinerOwner owner;
    final PendingRequest request;

    ForwardingCallback(CombinerOwner owner, PendingRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void onSuccess(Object o) {
        CombinerTask.getCombiner(owner.combiner).complete(request);
    }

    @Override
    public final void onFailure(Throwable th) {
        CombinerTask.getCombiner(owner.combiner).completeExceptionally(request, th);
    }
}
