/*
 * Bridges a mediation adapter's load result to a MediationAdListener. On success it stores the
 * loaded rewarded ad on the wrapped adapter, reports onAdLoaded and returns a
 * RewardedAdCallbackAdapter bound to the same listener. On failure it logs the adapter's class
 * name and passes the error to the listener. In each method a RemoteException from a listener call
 * is logged as a warning and skips the listener calls after it.
 */
package ir.tapsell.plus;

import android.os.RemoteException;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;

final class AdLoadCallbackWrapper implements MediationAdLoadCallback {
    final MediationAdapterWrapper adapter;
    final MediationAdListener listener;

    AdLoadCallbackWrapper(MediationAdapterWrapper adapter, MediationAdListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void onFailure(AdError error) {
        try {
            // The same failure is reported in three forms, from the converted error through
            // message and code down to the bare code; if one throws, the later ones are not
            // called.
            AdLog.logError(MediationAdapterWrapper.getAdapter(this.adapter).getClass().getCanonicalName() + "failed to load mediation ad: ErrorCode = " + error.getCode() + ". ErrorMessage = " + error.getMessage() + ". ErrorDomain = " + error.getDomain());
            this.listener.onAdFailedToLoadWithError(error.zza());
            this.listener.onAdFailedToLoadWithMessage(error.getCode(), error.getMessage());
            this.listener.onAdFailedToLoad(error.getCode());
        } catch (RemoteException e) {
            AdLog.logWarning("", e);
        }

    }

    @Override
    public final Object onSuccess(Object ad) {
        // This cast is outside the try, so an object that is not a MediationRewardedAd throws
        // ClassCastException to the caller.
        MediationRewardedAd mr = (MediationRewardedAd)ad;

        try {
            MediationAdapterWrapper.setRewardedAd(this.adapter, mr);
            this.listener.onAdLoaded();
        } catch (RemoteException e) {
            AdLog.logWarning("", e);
        }

        // The returned callback is created even when storing the ad or notifying the listener
        // failed.
        return new RewardedAdCallbackAdapter(this.listener);
    }

    @Override
    public final void onFailure(String message) {
        try {
            AdLog.logError(MediationAdapterWrapper.getAdapter(this.adapter).getClass().getCanonicalName() + "failed to loaded mediation ad: " + message);
            // This overload carries only a message, so 0 is passed as the error code.
            this.listener.onAdFailedToLoadWithMessage(0, message);
            this.listener.onAdFailedToLoad(0);
        } catch (RemoteException e) {
            AdLog.logWarning("", e);
        }

    }
}
