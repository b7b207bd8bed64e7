/*
 * Handles a config event by casting its source object to AdsView and then calling zzt.zzj().zzg().
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.zzt;

import java.util.Map;

final class AdsEventHandler implements ConfigListener{

    AdsEventHandler() {
    }

    @Override
    public final void onEvent(Object o , Map map){
        AdsView adsView = (AdsView) o;
        zzt.zzj().zzg();
    }
}
