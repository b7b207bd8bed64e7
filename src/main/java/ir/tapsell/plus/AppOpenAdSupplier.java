/*
 * Supplier2 whose get() always returns the constant string "app_open_ad"; create() returns the
 * instance from AppOpenAdSupplierHolder.
 */
package ir.tapsell.plus;

public final class AppOpenAdSupplier implements Supplier2 {



  public static AppOpenAdSupplier create() {
    return AppOpenAdSupplierHolder.getInstance();
  }

  @Override
  public final Object get() {
    return "app_open_ad";
  }
}
