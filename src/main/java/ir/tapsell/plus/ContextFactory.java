package ir.tapsell.plus;

import android.content.Context;

/**
 * A factory for creating context instances.
 */
public final class ContextFactory implements Supplier2 {
    private final ContextResolver contextLookup;
    private final InstanceSource contextSource;

    /**
     * Constructs a new instance of ContextFactory.
     *
     * @param baseContextLookup the base context lookup
     * @param contextSource the context source
     */
    public ContextFactory(final ContextResolver baseContextLookup, final InstanceSource contextSource) {
        this.contextLookup = baseContextLookup;
        this.contextSource = contextSource;
    }

    /**
     * Creates a new context instance.
     *
     * @return the new context instance
     */
    @Override
    public final Object create() {
        // The source must be a ContextModule, and the resolved context must be non-null before it
        // is returned.
        Context context = ((ContextModule) contextSource).provide();
        Context lookedUpContext = contextLookup.resolve(context);
        Checks.notNull(lookedUpContext);
        return lookedUpContext;
    }
}
