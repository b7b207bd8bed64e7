/*
 * ListenerAction that casts its argument to ErrorListener and passes it the zze held since
 * construction through onError.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.client.zze;

public final class ClientApplier implements ListenerAction {

  public final zze client;

  public ClientApplier(zze client) {
    this.client = client;
  }

  @Override
  public final void apply(Object value) {
    ((ErrorListener) value).onError(
            this.client);
  }
}
