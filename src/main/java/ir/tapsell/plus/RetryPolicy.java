/*
 * Counts retries and doubles the timeout from 2500 ms on each retry call, for example 5000 then
 * 10000; the second call rethrows the error.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.zzanj;

public final class RetryPolicy {
  private int timeoutMs = 2500;
  private int attemptCount;

  public final int getAttemptCount() {
    return attemptCount;
  }

  public final int getTimeoutMs() {
    return timeoutMs;
  }

  public final void retry(zzanj error) throws zzanj {
    attemptCount++;
    int oldTimeoutMs = timeoutMs;
    timeoutMs += (int) (float) oldTimeoutMs;
    if (!(attemptCount <= 1)) {
      throw error;
    }
  }
}
