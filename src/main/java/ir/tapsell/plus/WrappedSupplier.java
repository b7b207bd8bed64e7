/*
 * On every get, casts the delegate's object to WrappedComponent and returns it inside a new
 * ComponentWrapper. A wrong type throws ClassCastException.
 */
package ir.tapsell.plus;

public final class WrappedSupplier implements InstanceFactory {
    private final InstanceSource delegate;

    public WrappedSupplier(final InstanceSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        final WrappedComponent component = (WrappedComponent) this.delegate.get();
        return new ComponentWrapper(component);
    }
}
