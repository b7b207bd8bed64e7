/*
 * Forwards every zza callback to callback.e, ignoring its success flag, code, message and log id.
 */
package ir.tapsell.plus;

public final class StatusListener implements Ew0 {
  public final jt0 callback;

  public StatusListener(jt0 callback) {
    this.callback = callback;
  }

  @Override
  public final void zza(boolean success, int code, String message, String logId) {
    this.callback.e();
  }
}
