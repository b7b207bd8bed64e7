/*
 * Declares an Android IInterface contract for fetching and registering wrapped ad models by zone
 * id, recording impressions, taking shown, clicked, opened and error events, and setting a
 * listener.
 */
package ir.tapsell.plus;

import android.os.IInterface;

public interface AdLoaderService extends IInterface {

    public void setAdListener(AdEventListener adListener);

    public void recordImpression(WrappedObject tapsellPlusAdModel);

    WrappedObject fetchAd(String zoneId);

    public void registerAd(String zoneId, WrappedObject adModel);

    void onAdShown(WrappedObject tapsellPlusAdModel);

    void onAdClicked(WrappedObject adModel);

    void onAdOpened(WrappedObject adModel);

    void onAdError(WrappedObject tapsellPlusAdModel, int error);

    void destroy();
}
