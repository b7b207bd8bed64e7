/*
 * Supplier that forwards every call to its ValueSource; getValue and get both return the source's
 * result.
 */
package ir.tapsell.plus;

public final class ValueProvider implements Supplier2 {
    private final ValueSource source;

    public ValueProvider(ValueSource source) {
        this.source = source;
    }

    /**
     * Typed variant of get, for callers that need the PausableDelayTimer without a cast.
     */
    public final PausableDelayTimer getValue() {
        return source.get();
    }

    @Override
    public final Object get() {
        return source.get();
    }
}
