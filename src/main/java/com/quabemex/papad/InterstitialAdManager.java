/*
 * Loads and shows one interstitial ad through an AdWebView. loadAd creates a session set up with
 * the placement ID, ad type 2 and an InterstitialAdConfig built from the two flags. show places a
 * loaded session in a ColorAdDialog, picks the theme from the session's config, then forgets the
 * session. The stored listener and placement ID are handed to each new session, and changes to
 * them are limited while a load is in progress.
 */
package com.quabemex.papad;

import android.app.Activity;
import android.content.Context;


/**
 * Handles one interstitial at a time. isLoading stays true from loadAd until show succeeds or an
 * exception resets it; a loadAd after a failed load starts a new one.
 */
public class InterstitialAdManager {
    private Context context;
    private boolean isLoading;
    private InterstitialAdListener tapsellAd;
    private String placementId;
    private boolean fullscreen;
    private boolean video;
    private AdWebView session;

    public InterstitialAdManager(Context context) {
        this.context = context;
        this.isLoading = false;
        this.video = true;
        this.fullscreen = true;
    }

    private InterstitialAdConfig createConfig() {
        InterstitialAdConfig.InterstitialAdConfigBuilder interstitialAdConfigBuilder = new InterstitialAdConfig.InterstitialAdConfigBuilder();
        interstitialAdConfigBuilder.setFullscreen(this.fullscreen);
        interstitialAdConfigBuilder.setVideo(this.video);
        return interstitialAdConfigBuilder.build();
    }

    public void loadAd() {
        try {
            // Starts a new session when none is pending, or when the pending one is neither loaded
            // nor waiting to load, so a loaded session is kept until it is shown. While isLoading
            // is false the session is not touched, so a null session is harmless then. Nothing
            // happens when AdConfig.canShowAds is false.
            if ((!this.isLoading || !(this.session.isLoaded() || this.session.isLoadPending())) && AdConfig.canShowAds(context)) {
                this.isLoading = true;
                this.session = new AdWebView(this.context);
                if (this.tapsellAd != null) {
                    this.session.setListener(this.tapsellAd);
                }
                this.session.setAdUserId(this.placementId);
                this.session.setAdType(2);
                this.session.setNetworkInfo(createConfig());
                this.session.restartNetworkWatch();
            }

        } catch (Exception ex) {
            PapadLog.logException(ex);
            this.session = null;
            this.isLoading = false;
        }

    }

    public void setTapsellAd(InterstitialAdListener tapsellAd) {
        // The stored listener is cleared only when no load is pending; a non-null listener is
        // always stored, and a live session also receives it.
        if (!this.isLoading || tapsellAd != null) {
            this.tapsellAd = tapsellAd;
        }
        if (this.session != null && tapsellAd != null) {
            this.session.setListener(tapsellAd);
        }

    }

    /**
     * Ignored while a load is pending; a new ID takes effect from the next loadAd after show or a
     * reset.
     */
    public void setPlacementId(String placementId) {
        if (!this.isLoading) {
            this.placementId = placementId;
        }
    }

    public void show(Activity activity) {
        try {
            if (AdConfig.canShowAds(activity)) {

                // Only a loaded session is shown; otherwise the call does nothing and the session
                // is kept.
                if (this.isLoading && this.session != null && this.session.isLoaded()) {
                    ColorAdDialog dialog2;

                    if (!this.session.isInterstitialMode()) {
                        dialog2 = new ColorAdDialog(activity);
                    } else {
                        // In interstitial mode, an "ssb" value of 1 in the session's config picks
                        // the theme that keeps the status bar. Any other value, or no config,
                        // picks the fullscreen theme.
                        if (this.session.getConfig() != null && this.session.hasKey(this.session.getConfig(), "ssb") && this.session.getConfig().getInt("ssb") == 1) {
                            dialog2 = new ColorAdDialog(activity, android.R.style.Theme_Black_NoTitleBar);
                        } else {
                            dialog2 = new ColorAdDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        }
                    }
                    dialog2.setAdListener(this.tapsellAd);
                    dialog2.attachContent(this.session);
                    dialog2.applyBackgroundColor();
                    dialog2.show();
                    // The dialog now holds the session; clearing it here lets the next loadAd
                    // start fresh.
                    this.session = null;
                    this.isLoading = false;
                }
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
            this.session = null;
            this.isLoading = false;
        }

    }
}
