/*
 * Records a load's outcome on the owner's status holder: setSucceeded(true) on success and false
 * on failure, with the success result only cast to Void.
 */
package ir.tapsell.plus;

final class SetFlagCallback implements LoadCallback {
  final StateStore owner;

  SetFlagCallback(StateStore owner) {
    this.owner = owner;
  }

  @Override
  public final void onSuccess(Object result) {
    Void v = (Void) result;
    StateStore.getStatusHolder(owner).setSucceeded(true);
  }

  @Override
  public final void onFailure(Throwable throwable) {
    StateStore.getStatusHolder(owner).setSucceeded(false);
  }
}
