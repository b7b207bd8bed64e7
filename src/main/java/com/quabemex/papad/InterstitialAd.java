/*
 * Loads one interstitial ad into an AdWebView and shows it in a ColorAdDialog. prepareAd creates
 * and starts the view; show hands it to the dialog and clears it, so each shown ad needs a new
 * prepareAd. While prepared is set, the unit id, option flags and stored listener are frozen until
 * show or an exception resets it. Both calls do nothing while AdConfig reports ads disabled.
 */
package com.quabemex.papad;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private boolean canShowFullScreen;
    private boolean canShowVideo;
    private boolean prepared;
    private Context context;
    private String adUnitId;
    private InterstitialAdListener adListener;
    private AdWebView ad;

    public InterstitialAd(Context context) {
        this.context = context;
        prepared = false;
        canShowVideo = true;
        canShowFullScreen = true;
    }

    /**
     * Rebuilt on every load from the two flags, so setter changes made before prepareAd take
     * effect.
     */
    private InterstitialAdConfig buildOptions() {
        return new InterstitialAdConfig.InterstitialAdConfigBuilder().setFullscreen(canShowFullScreen).setVideo(canShowVideo).build();
    }

    public void prepareAd() {
        try {
            // A second call while a load is pending or its ad is ready does nothing, one after a
            // failed load starts a new load, and nothing is loaded while ads are disabled.
            if ((!prepared || !(ad.isLoaded() || ad.isLoadPending())) && AdConfig.isInitAllowed(context)) {
                prepared = true;

                ad = new AdWebView(context);
                if (adListener != null)
                    ad.setListener(adListener);

                ad.setAdUserId(adUnitId);
                // ad type of interstitial ads
                ad.setAdType(2);
                ad.setNetworkInfo(buildOptions());
                ad.restartNetworkWatch();
            }
        } catch (Exception error) {
            PapadLog.logException(error);
            ad = null;
            prepared = false;
        }
    }

    /**
     * Before preparing, the listener is stored for the next view and the dialog; afterwards it
     * only reaches the current view, while show still passes the stored one.
     */
    public void setAdListener(InterstitialAdListener listener) {
        if (!prepared)
            adListener = listener;

        if (ad != null && listener != null) {
            ad.setListener(listener);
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
            if (!AdConfig.isInitAllowed(activity)) {
                return;
            }

            if (!prepared)
                return;

            if (ad == null || !ad.isLoaded())
                return;

            ColorAdDialog adDialog = null;

            // Non-interstitial mode uses the default dialog theme; interstitial mode is fullscreen
            // unless the config sets ssb to 1, which picks the theme that keeps the status bar.
            if (!ad.isInterstitialMode()) {
                adDialog = new ColorAdDialog(activity);
            } else {
                if (ad.getConfig() != null && ad.hasKey(ad.getConfig(), "ssb") && ad.getConfig().getInt("ssb") == 1) {
                    adDialog = new ColorAdDialog(activity, android.R.style.Theme_Black_NoTitleBar);
                } else {
                    adDialog = new ColorAdDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                }
            }

            adDialog.setAdListener(adListener);
            adDialog.attachContent(ad);
            adDialog.applyBackgroundColor();
            adDialog.show();

            // The view now belongs to the dialog, so it is dropped and the setters unlock; showing
            // again needs another prepareAd.
            ad = null;
            prepared = false;
        } catch (Exception error) {
            PapadLog.logException(error);
            ad = null;
            prepared = false;
        }
    }
}
