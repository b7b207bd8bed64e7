/*
 * Supplies the view from the wrapped ViewModule; get returns the same as view, which asks the
 * module again on every call.
 */
package ir.tapsell.plus;

import android.view.View;

public final class ViewSupplier  implements  Supplier2 {

  public ViewSupplier(ViewModule module) {
    this.module = module;
  }

  @Override
  public final Object get() {
    return view();
  }

  /** @return The view provided by the module. */
  public final View view() {
    return module.provideView();
  }

  private final ViewModule module;
}
