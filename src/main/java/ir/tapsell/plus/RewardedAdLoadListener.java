/*
 * Passes load events on to a Google Mobile Ads RewardedAdLoadCallback. A successful load hands
 * over the RewardedAd given at construction, and a failure hands over error.zzb(). When the
 * callback is null, both paths do nothing, and onAdLoadingFailed ignores its code.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class RewardedAdLoadListener extends AdLoadCallbackBase {
    private final RewardedAdLoadCallback callback;
    private final RewardedAd ad;

    public RewardedAdLoadListener(RewardedAdLoadCallback rewardedAdLoadCallback, RewardedAd rewardedAd) {
        this.callback = rewardedAdLoadCallback;
        this.ad = rewardedAd;
    }

    @Override // ir.tapsell.plus.AdLoadCallbackBase
    public final void onAdFailed(zze error) {
        RewardedAdLoadCallback rewardedAdLoadCallback = this.callback;
        if (rewardedAdLoadCallback != null) {
            // error is dereferenced whenever a callback is present, so it must be non-null in that
            // case.
            rewardedAdLoadCallback.onAdFailedToLoad(error.zzb());
        }
    }

    @Override // ir.tapsell.plus.AdLoadCallbackBase
    public final void onAdLoadingFailed(int i) {
    }

    @Override // ir.tapsell.plus.AdLoadCallbackBase
    public final void onAdLoaded() {
        RewardedAdLoadCallback rewardedAdLoadCallback = this.callback;
        if (rewardedAdLoadCallback != null) {
            rewardedAdLoadCallback.onAdLoaded(this.ad);
        }
    }
}
