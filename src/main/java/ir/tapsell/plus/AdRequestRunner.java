/*
 * Holds a context and three request objects for later use. When perform() runs, it passes the
 * context, the response's a field, the request's response data as a string and the options' info
 * to zzt.zzs().zzn().
 */
package ir.tapsell.plus;

import android.content.Context;

import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzcbt;

public final class AdRequestRunner implements AdAction {

  public final Context context;
  public final zzcbt adResponse;
  public final RenderContext adRequest;
  public final AdRequestOptions adOptions;

  public AdRequestRunner(
      Context context,
      zzcbt adResponse,
      RenderContext adRequest,
      AdRequestOptions adOptions) {

    this.context = context;
    this.adResponse = adResponse;
    this.adRequest = adRequest;
    this.adOptions = adOptions;
  }

  @Override
  public final void perform() {
    zzt.zzs(
            ).zzn(this.context,
            this.adResponse.a,
            this.adRequest.responseData.toString(),
            this.adOptions.info);
  }
}
