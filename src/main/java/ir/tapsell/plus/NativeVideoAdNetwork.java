package ir.tapsell.plus;

import ir.tapsell.plus.model.request.GeneralAdRequestParams;
import ir.tapsell.plus.model.show.AdNetworkNativeVideoShowParams;
import ir.tapsell.plus.model.show.AdNetworkShowParams;

/**
 * NativeVideoAdNetwork is a class that represents an ad network for native video ads.
 */
public abstract class NativeVideoAdNetwork extends BaseAdNetwork {
    /**
     * Overrides the onRequest method of the superclass.
     * Calls the onRequest method of the superclass and then calls the prepareRequest method.
     *
     * @param requestParams The request parameters for the ad.
     * @param callback      The callback for the ad result.
     */
    @Override
    public void onRequest(GeneralAdRequestParams requestParams, AdResultCallback callback) {
        // The base class handles the request first, so prepareRequest runs after any state the
        // superclass sets. Subclasses override prepareRequest, not this method.
        super.onRequest(requestParams, callback);
        prepareRequest(requestParams, callback);
    }

    /**
     * Overrides the onShow method of the superclass.
     * Calls the onShow method of the superclass and then shows the native video based on the SDK platform.
     *
     * @param params The parameters for showing the ad.
     */
    @Override
    public void onShow(AdNetworkShowParams params) {
        super.onShow(params);
        // A platform value not listed in these cases reaches neither show method, so no show
        // callback is notified for it.
        switch (params.getSdkPlatform()) {
            case Android: case B4a:
                // The cast throws ClassCastException unless the params are
                // AdNetworkNativeVideoShowParams.
                showAndroidNativeVideo((AdNetworkNativeVideoShowParams) params);
                break;
            case Unity: case Flutter: case ReactNative:
                showOtherPlatformNativeVideo((AdNetworkNativeVideoShowParams) params);
                break;
        }
    }

    /**
     * Shows the native video on the Android and B4A platforms.
     * By default only notifies the show callback.
     *
     * @param params The parameters for showing the native video.
     */
    public void showAndroidNativeVideo(AdNetworkNativeVideoShowParams params) {
        // An override that skips this call leaves the show callback unnotified.
        notifyShowCallback(params.getAdNetworksShowCallback());
    }

    /**
     * Prepares the request for the native video ad.
     * By default only notifies the request callback.
     *
     * @param requestParams The request parameters for the ad.
     * @param callback      The callback for the ad result.
     */
    public void prepareRequest(GeneralAdRequestParams requestParams, AdResultCallback callback) {
        // An override that loads asynchronously must report to the callback itself.
        notifyRequestCallback(callback);
    }

    /**
     * Shows the native video on the Unity, Flutter and React Native platforms.
     * By default only notifies the show callback.
     *
     * @param params The parameters for showing the native video.
     */
    public void showOtherPlatformNativeVideo(AdNetworkNativeVideoShowParams params) {
        notifyShowCallback(params.getAdNetworksShowCallback());
    }
}
