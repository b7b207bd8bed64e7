/*
 * Builds a new ContextAdapter on every create call from the shared default executor and the
 * Context read from contextSupplier.
 */
package ir.tapsell.plus;

import android.content.Context;

public final class AdapterFactory implements Supplier2 {
    private final InstanceProvider contextProvider;
    private final InstanceProvider contextSupplier;

    public AdapterFactory(InstanceProvider contextProvider, InstanceProvider contextSupplier) {
        this.contextProvider = contextProvider;
        this.contextSupplier = contextSupplier;
    }

    @Override
    public final ContextAdapter create() {
        ListeningExecutorService mainExecutor = SharedExecutors.DEFAULT;
        Checks.checkNotNull(mainExecutor);
        // contextSupplier must be a ContextFactory at run time, or this cast throws
        // ClassCastException.
        Context context = ((ContextFactory) contextSupplier).getContext();
        return new ContextAdapter(mainExecutor, context);
    }
}
