/*
 * Passes impression-URL update results unchanged to a Google UpdateImpressionUrlsCallback.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.query.UpdateImpressionUrlsCallback;

import java.util.List;

final class ImpressionUrlsCallbackAdapter extends ImpressionUrlsListenerBase {
    final UpdateImpressionUrlsCallback callback;

    /**
     * The updater argument is not stored; only the callback is kept.
     */
    ImpressionUrlsCallbackAdapter(ImpressionUrlsUpdater adOnLoadCallbackAdapter, UpdateImpressionUrlsCallback callback) {
        this.callback = callback;
    }


    @Override
    public final void onSuccess(List impressionUrls) {
        this.callback.onSuccess(impressionUrls);
    }

    @Override
    public final void onFailure(String message) {
        this.callback.onFailure(message);
    }
}
