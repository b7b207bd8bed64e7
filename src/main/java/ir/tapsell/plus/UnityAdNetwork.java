/*
 * Sets up Unity Ads as an ad network. The constructor sets the UNITY_ADS enum and may initialize
 * the Unity SDK with the configured id. Each load method calls the superclass, then registers a
 * new UnityBanner or UnityInterstitial for the zone. Both availability checks depend only on
 * whether the Unity listener class is present at runtime.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.request.AdRequestParameters;
import ir.tapsell.plus.model.show.ShowParameter;

public class UnityAdNetwork extends AdNetworkBase {

    // Initializes Unity Ads only when its SDK is present and auto-initialization is enabled.
    private void initializeUnityAds(Context context, String unityAdId) {
        if (ClassAvailability.isAvailable("com.unity3d.ads.IUnityAdsInitializationListener")) {
            // The flag is read only after the class check, so the Unity SDK is not called when its
            // classes are absent.
            if (isFlagEnabled(context, "TAPSELL_UNITY_ADS_AUTO_INITIALIZE")) {
                UnityAds.initialize(context, unityAdId, new IUnityAdsInitializationListener() {
                });
            }

        } else {
            Logger.error("UnityAdImp", "unity ads imp error");
        }
    }

    @Override
    public void loadBanner(String zoneId) {
        super.loadBanner(zoneId);
        // Each call registers a fresh UnityBanner for the zone id; loadBannerOnDemand does the
        // same and differs only in the superclass method it calls.
        registerZone(zoneId, new UnityBanner());
    }

    @Override
    public void loadBannerOnDemand(String zoneId) {
        super.loadBannerOnDemand(zoneId);
        registerZone(zoneId, new UnityBanner());
    }

    @Override
    public void loadInterstitial(String zoneId) {
        super.loadInterstitial(zoneId);
        registerZone(zoneId, new UnityInterstitial());
    }

    @Override
    public boolean isAvailableForRequest(Activity activity,
                                         AdRequestParameters parameters,
                                         AdNetworkCallback adNetworkCallback) {
        // The activity, parameters and callback are not consulted; the answer comes from the class
        // check alone.
        if (ClassAvailability.isAvailable("com.unity3d.ads.IUnityAdsInitializationListener")) {
            return true;
        } else {
            Logger.error("UnityAdImp", "unity ads imp error");
            return false;
        }
    }

    @Override
    public boolean isAvailableForShow(Activity activity,
                                      ShowParameter showParameter) {
        if (ClassAvailability.isAvailable("com.unity3d.ads.IUnityAdsInitializationListener")) {
            return true;
        } else {
            Logger.error("UnityAdImp", "unity ads imp error");
            ErrorReporter.report(activity, "unity ads imp error", "PLUS_SHOW_ERROR");
            return false;
        }
    }

    /**
     * The Unity id is read from the SdkConfig singleton once, at construction time.
     */
    public UnityAdNetwork(Context context) {
        setAdNetwork(AdNetworkEnum.UNITY_ADS);
        initializeUnityAds(context, SdkConfig.getInstance().config.unityAdId);
    }
}
