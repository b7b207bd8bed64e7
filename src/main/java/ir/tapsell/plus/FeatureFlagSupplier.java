/*
 * Supplies one DefaultFeatureFlags object per FeatureFlagSupplier: the constructor wraps it with
 * Suppliers.ofInstance, so every get() returns that same object. The static isFeatureA and
 * isFeatureB read the flags through the static INSTANCE.
 */
package ir.tapsell.plus;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class FeatureFlagSupplier implements Supplier {

  private final Supplier supplier;

  public static boolean isFeatureA() {
    return ((FeatureFlags)INSTANCE.get()).isFeatureA();
  }

  public static boolean isFeatureB() {
    return ((FeatureFlags) INSTANCE.get()).isFeatureB();
  }

  private static FeatureFlagSupplier INSTANCE = new FeatureFlagSupplier();

  public FeatureFlagSupplier() {
    supplier = Suppliers.ofInstance(new DefaultFeatureFlags());
  }

  @Override
  public final Object get() {
    return (FeatureFlags) supplier.get();
  }
}
