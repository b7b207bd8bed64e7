/*
 * Loads AppLovin interstitial ads for a zone and reports each outcome through the base class's
 * reportRequestResult or reportRequestError. A request first runs the superclass handling, then
 * looks up the AppLovinSdk instance for the caller's activity. A null instance ends in an error;
 * otherwise a load listener is built and the zone load is handed to ThreadUtils.runTask. Showing
 * repeats the SDK presence check before it reports its outcome.
 */
package ir.tapsell.plus;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.request.GeneralAdRequestParams;
import ir.tapsell.plus.model.show.AdNetworkShowParams;

public class AppLovinInterstitial extends InterstitialNetworkBase {

    /**
     * Asks the SDK's ad service for the next ad of the zone id in params; the outcome arrives
     * later on the listener, not as a return value.
     */
    private static void loadAdForZone(AppLovinSdk appLovinSdk,
                                      GeneralAdRequestParams params,
                                      AppLovinAdLoadListener listener) {
        appLovinSdk.getAdService().loadNextAdForZoneId(params.getAdNetworkZoneId(), listener);
    }

    @Override
    public void requestInterstitialAd2(final GeneralAdRequestParams params,
                                       AdResultCallback adResultCallback) {
        // Calls the superclass first; any result or error report from this method comes only after
        // that call.
        super.requestInterstitialAd2(params, adResultCallback);
        Logger.info(false, "AppLovinInterstitial", "requestInterstitialAd() Called.");
        final AppLovinSdk appLovinSdk = AppLovinSdk
                .getInstance(params.getActivity());
        // A missing SDK instance is reported as a request error keyed by the zone id, and no load
        // is started.
        if (appLovinSdk == null) {
            Logger.error("AppLovinInterstitial", "sdk not initialized");
            reportRequestError(new AdNetworkError2(params.getAdNetworkZoneId(), AdNetworkEnum.APPLOVIN,
                    "sdk not initialized"));
        } else {
            AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // A null ad becomes an error instead of a response, so this listener only
                    // hands non-null AppLovinAd objects to reportRequestResult.
                    if (appLovinAd != null) {
                        // Wraps the ad as a non-rewarded APPLOVIN response for the same zone id,
                        // with the AppLovinAd object itself carried as the ad response.
                        AdNetworkResponse adNetworkResponse =
                                AdNetworkResponseBuilder.aAdNetworkResponse()
                                        .withAdNetworkEnum(AdNetworkEnum.APPLOVIN)
                                        .withRewarded(false)
                                        .withAdNetworkZoneId(params.getAdNetworkZoneId())
                                        .withAdResponse(appLovinAd).build();
                        reportRequestResult(adNetworkResponse);
                    } else {
                        reportRequestError(new AdNetworkError2(params.getAdNetworkZoneId(),
                                AdNetworkEnum.APPLOVIN, "Ad response is null"));
                    }
                }

                @Override
                public void failedToReceiveAd(int i) {
                    // The SDK's integer failure code goes into the error text; for example, code
                    // 204 gives "App Lovin ad load listener code : 204".
                    reportRequestError(new AdNetworkError2(params.getAdNetworkZoneId(), AdNetworkEnum.APPLOVIN,
                            "App Lovin ad load listener code : " + i));
                }
            };
            // The listener is complete before the task is queued, and the load call runs inside
            // ThreadUtils.runTask rather than directly in this method.
            ThreadUtils.runTask(() -> loadAdForZone(appLovinSdk, params, appLovinAdLoadListener));

        }
    }

    @Override
    public void showInterstitialAd2(final AdNetworkShowParams adNetworkShowParams) {
        super.showInterstitialAd2(adNetworkShowParams);
        Logger.info(false, "AppLovinInterstitial", "showInterstitialAd() Called.");
        // Same SDK presence check as the request path; when it fails, a show error is reported and
        // the method returns early.
        if (AppLovinSdk.getInstance(adNetworkShowParams.getActivity()) == null) {
            Logger.error("AppLovinInterstitial", "sdk not initialized");
            reportShowError(new AdNetworkError2(
                    adNetworkShowParams.getAdNetworkZoneId(), AdNetworkEnum.APPLOVIN,
                    "sdk not initialized"));
            return;
        }
        // Past the check, the ad response is read and not used, and a show error naming APPLOVIN
        // is reported with the same text that is logged.
        adNetworkShowParams.getAdResponse();
        AdNetworkEnum adNetwork = AdNetworkEnum.APPLOVIN;
        Logger.info(false, "AppLovinInterstitial", "The Ad Response Is Not Instance" +
                " of " + adNetwork.name());
        reportShowError(new AdNetworkError2(adNetworkShowParams.getAdNetworkZoneId(),
                adNetwork, "The Ad Response Is Not Instance" +
                " of " + adNetwork.name()));
    }


}
