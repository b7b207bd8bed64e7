/*
 * Consumer that pushes its fixed zze value into each AdsInfoReceiver it is given, by calling
 * setAdsInfo on it.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.client.zze;

public final class AdsInfoConsumer implements Consumer {
    public final zze adsInfo;

    public AdsInfoConsumer(zze adsInfo) {
        this.adsInfo = adsInfo;
    }

    /**
     * Throws ClassCastException if the object is not an AdsInfoReceiver.
     */
    @Override
    public final void accept(Object object) {
        ((AdsInfoReceiver) object).setAdsInfo(adsInfo);
    }
    
}
