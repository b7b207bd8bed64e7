/*
 * On each event, casts the source to AdsView, which fails if it is anything else, then calls
 * zzt.zzj().zzc().
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.zzt;

import java.util.Map;

final class AdsRefreshHandler implements ConfigListener {
  @Override
  public final void onEvent(Object obj, Map map) {
    AdsView view = (AdsView) obj;
    zzt.zzj().zzc();
  }
}
