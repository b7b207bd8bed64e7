package com.quabemex.papad;

import android.app.Activity;
import android.content.Context;

/**
 * Single-use wrapper. Settings are frozen once prepareAd starts, and a successful show consumes
 * the loaded ad, so prepareAd must be called again before the next show.
 */
public class InterstitialAd {
    private boolean canShowFullScreen;
    private boolean canShowVideo;
    private boolean prepared;
    private Context context;
    private String adUnitId;
    private InterstitialAdListener adListener;
    private AdController ad;

    public InterstitialAd(Context context) {
        this.context = context;
        prepared = false;
        canShowVideo = true;
        canShowFullScreen = true;
    }

    private InterstitialAdOptions buildOptions() {
        return new InterstitialAdOptions.Builder().canShowFullScreen(canShowFullScreen).canShowVideo(canShowVideo).build();
    }

    public void prepareAd() {
        try {
            // A second call while a load is pending does nothing, and nothing is loaded while ads
            // are disabled.
            if (!prepared && AdsManager.isAdsEnabled(context)) {
                prepared = true;

                ad = new AdController(context);
                if (adListener != null)
                    ad.setAdListener(adListener);

                ad.setAdUnitId(adUnitId);
                // ad type of interstitial ads
                ad.setAdType(2);
                ad.setOptions(buildOptions());
                ad.load();
            }
        } catch (Exception error) {
            Reporter.logError(error);
            ad = null;
            prepared = false;
        }
    }

    public void setAdListener(InterstitialAdListener listener) {
        // After preparation the stored listener stays unchanged and only the live controller gets
        // the new one. A null listener is never passed to it.
        if (!prepared)
            adListener = listener;

        if (ad != null && listener != null) {
            ad.setAdListener(listener);
        }
    }

    public void setAdUnitId(String adUnitId) {
        if (!prepared) {
            this.adUnitId = adUnitId;
        }
    }

    public void setCanShowFullScreen(boolean canShowFullScreen) {
        if (!prepared) {
            this.canShowFullScreen = canShowFullScreen;
        }
    }

    public void setCanShowVideo(boolean canShowVideo) {
        if (!prepared) {
            this.canShowVideo = canShowVideo;
        }
    }

    public void show(Activity activity) {
        try {
            if (!AdsManager.isAdsEnabled(activity)) {
                return;
            }

            if (!prepared)
                return;

            if (ad == null || !ad.isLoaded())
                return;

            InterstitialDialog adDialog = null;

            if (!ad.isFullScreen()) {
                adDialog = new InterstitialDialog(activity);
            } else {
                // A full-screen ad keeps the status bar only when the ad data has "ssb" equal to
                // 1.
                if (ad.getAdData() != null && ad.hasKey(ad.getAdData(), "ssb") && ad.getAdData().getInt("ssb") == 1) {
                    adDialog = new InterstitialDialog(activity, android.R.style.Theme_Black_NoTitleBar);
                } else {
                    adDialog = new InterstitialDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                }
            }

            adDialog.setAdListener(adListener);
            adDialog.setAd(ad);
            adDialog.setUp();
            adDialog.show();

            // The dialog now owns the controller. Clearing it here stops the same ad from being
            // shown twice.
            ad = null;
            prepared = false;
        } catch (Exception error) {
            Reporter.logError(error);
            ad = null;
            prepared = false;
        }
    }
}
