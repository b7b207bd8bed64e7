/*
 * Forwards successful task results to a SuccessListener on a given executor until clear() drops
 * the listener; lock guards every write and check of the listener field.
 */
package ir.tapsell.plus;

import java.util.concurrent.Executor;

final class ListenerWrapper implements ResultListener {

  private SuccessListener listener;
  private final Executor executor;
  private final Object lock = new Object();

  public ListenerWrapper(Executor executor, SuccessListener listener) {
    this.executor = executor;
    this.listener = listener;
  }

  static SuccessListener getListener(ListenerWrapper wrapper) {
    return wrapper.listener;
  }

  static Object getLock(ListenerWrapper wrapper) {
    return wrapper.lock;
  }


  @Override
  public final void clear() {
    synchronized (lock) {
      this.listener = null;
    }
  }

  @Override
  public final void onEvent(TaskHandle result) {

    // Unsuccessful results are dropped without any notification.
    if (result.isSuccessful()) {

      synchronized (lock) {

        // Once clear() has run, later results are ignored here and nothing is posted to the
        // executor.
        if (this.listener == null) {
          return;
        }
      }

      this.executor.execute(
          new SuccessNotifier(this, result));
    }
  }
}
