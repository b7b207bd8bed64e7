/*
 * Serves one FlagValuesImpl, fixed once inside a Guava constant supplier, through a shared static
 * instance, so isEnabled reads the flag without callers holding a reference.
 */
package ir.tapsell.plus;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class FeatureFlagSupplier2 implements Supplier {
    private static FeatureFlagSupplier2 instance = new FeatureFlagSupplier2();
    private final Supplier flagSupplier = Suppliers.ofInstance(new FlagValuesImpl());

    public static boolean isEnabled() {
        return ((FlagValues) instance.get()).isEnabled();
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        return (FlagValues) this.flagSupplier.get();
    }
}
