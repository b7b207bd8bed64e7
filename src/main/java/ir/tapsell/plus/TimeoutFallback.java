/*
 * Shared hn1 that always answers with a future built from zzdxn(5). The input is first cast to
 * TimeoutException, so a non-null input of another type throws ClassCastException.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.zzdxn;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeoutException;

public final class TimeoutFallback implements hn1 {
  public static final TimeoutFallback INSTANCE = new TimeoutFallback();

  private TimeoutFallback() {
  }

  @Override
  public final ListenableFuture zza(Object input) {
    TimeoutException exception = (TimeoutException)input;
    return Cn1.g(new zzdxn(5));
  }
}
