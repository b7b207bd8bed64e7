/*
 * Adapts a ValueSource to Supplier2 by returning its getSet result on each get; toSet makes the
 * same call without creating an adapter.
 */
package ir.tapsell.plus;

import java.util.Set;

public final class SetSupplierAdapter implements Supplier2 {
    private final ValueSource source;

    public SetSupplierAdapter(ValueSource valueSource) {
        this.source = valueSource;
    }

    public static Set toSet(ValueSource valueSource) {
        return valueSource.getSet();
    }

    @Override // ir.tapsell.plus.Supplier2
    public final Object get() {
        return this.source.getSet();
    }
}
