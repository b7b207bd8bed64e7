/*
 * Supplier adapter whose get calls getValue on the ValueSource given at construction, every time
 * it is asked.
 */
package ir.tapsell.plus;

public final class ValueSourceProvider implements Supplier2 {
    private final ValueSource source;

    public ValueSourceProvider(ValueSource value) {
        this.source = value;
    }

    @Override
    public final Object get() {
        return this.source.getValue();
    }
}
