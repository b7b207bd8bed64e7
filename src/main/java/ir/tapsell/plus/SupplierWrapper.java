/*
 * Adapts a ComponentModule to Supplier2: get() and getChecked() both call provide() on every call
 * and pass the result through NullChecks.checkNotNull before returning it.
 */
package ir.tapsell.plus;

public final class SupplierWrapper implements Supplier2 {

  private final ComponentModule supplier;

  public SupplierWrapper(ComponentModule supplier) {
    this.supplier = supplier;
  }

  public final AdComponent getChecked() {
    AdComponent value = this.supplier.provide();
    NullChecks.checkNotNull(value);
    return value;
  }

  @Override
  public final Object get() {
    AdComponent value = this.supplier.provide();
    NullChecks.checkNotNull(value);
    return value;
  }
}
