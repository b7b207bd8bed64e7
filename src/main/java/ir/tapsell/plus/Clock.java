/*
 * Groups elapsed and wall-clock time reads with Handler creation behind one interface, with a
 * shared default instance.
 */
package ir.tapsell.plus;

import android.os.Handler;
import android.os.Looper;

public interface Clock {

  /** The default {@link Clock}. */
  Clock DEFAULT_CLOCK = new DefaultClock();

  long elapsedRealtimeMs();

  long currentTimeMs();

  MessageHandler createHandler(Looper looper, Handler.Callback callback);
}
