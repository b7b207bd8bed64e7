/*
 * Forwards each full-screen ad event arriving through the binder base class to a
 * FullScreenContentCallback set with setCallback. Each event is dropped when no callback is set,
 * so events received before setCallback, or after it is given null, are lost rather than queued.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.internal.client.zze;

public final class FullScreenAdListener extends FullScreenContentCallbackBinder {
    /**
     * Null until setCallback is called; every forwarding method checks for null before calling it.
     */
    private FullScreenContentCallback callback;

    public final void setCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.callback = fullScreenContentCallback;
    }

    @Override // ir.tapsell.plus.FullScreenContentCallbackBinder
    public final void onAdClicked() {
        // Reading the field once into a local means the null check and the call use the same
        // object even if setCallback runs in between.
        FullScreenContentCallback fullScreenContentCallback = this.callback;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdClicked();
        }
    }

    @Override // ir.tapsell.plus.FullScreenContentCallbackBinder
    public final void onAdDismissedFullScreenContent() {
        FullScreenContentCallback fullScreenContentCallback = this.callback;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    @Override // ir.tapsell.plus.FullScreenContentCallbackBinder
    public final void onAdFailedToShowFullScreenContent(zze error) {
        FullScreenContentCallback fullScreenContentCallback = this.callback;
        if (fullScreenContentCallback != null) {
            // The error is dereferenced only when a callback is set, so with no callback a null
            // error does not throw.
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(error.zza());
        }
    }

    @Override // ir.tapsell.plus.FullScreenContentCallbackBinder
    public final void onAdImpression() {
        FullScreenContentCallback fullScreenContentCallback = this.callback;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdImpression();
        }
    }

    @Override // ir.tapsell.plus.FullScreenContentCallbackBinder
    public final void onAdShowedFullScreenContent() {
        FullScreenContentCallback fullScreenContentCallback = this.callback;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
    }
}
