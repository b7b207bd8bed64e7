/*
 * ListenerAction that casts its target to FlagListener and calls onFlagChanged with the boolean
 * fixed at construction.
 */
package ir.tapsell.plus;

public final class BooleanApplier implements ListenerAction {
  public final boolean value;

  public BooleanApplier(boolean value) {
    this.value = value;
  }

  @Override
  public final void apply(Object value) {
    ((FlagListener) value).onFlagChanged(this.value);
  }
}
