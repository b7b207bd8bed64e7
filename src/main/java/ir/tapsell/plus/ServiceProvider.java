package ir.tapsell.plus;

/**
 * Supplies the value held by a {@link ValueSource}.
 */
public final class ServiceProvider implements Supplier2 {

    private final ValueSource holder;

    public ServiceProvider(final ValueSource holder) {
        this.holder = holder;
    }

    @Override
    public final Object create() {
        // Reads the holder's value on every call. Nothing is cached here.
        return this.holder.getValue();
    }
}
