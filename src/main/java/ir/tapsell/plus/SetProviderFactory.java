package ir.tapsell.plus;

import java.util.Set;

/**
 * A factory for providing instances of {@link SetWrapper}.
 */
public final class SetProviderFactory implements Supplier2 {
    private final InstanceSource setSource;

    /**
     * Constructs a new instance of the SetProviderFactory with the provided set source.
     *
     * @param setSource the set source
     */
    public SetProviderFactory(InstanceSource setSource) {
        this.setSource = setSource;
    }

    /**
     * Creates a new instance of {@link SetWrapper} using the set source.
     *
     * @return the new instance of {@link SetWrapper}
     */
    @Override
    public final Object create() {
        // The source must be a SetSource. Each call wraps a freshly supplied set in a new wrapper.
        Set delegate = ((SetSource) setSource).create();
        return new SetWrapper(delegate);
    }
}
