package com.pelnebex.sdk;

import android.app.Activity;
import android.content.Context;

import com.quabemex.papad.AdConfig;
import com.quabemex.papad.AdWebView;
import com.quabemex.papad.ColorAdDialog;
import com.quabemex.papad.InterstitialAdConfig;
import com.quabemex.papad.InterstitialAdListener;
import com.quabemex.papad.PapadLog;

/**
 * This class records the features that an interstitial ad may have.
 * At the initialization, no ad is loaded. But when the prepareAd()
 * method is called. this class downloads an interstitial ad so that
 * faster presentation in the time required. As the prepared state is
 * no more available once ready then show it method is called.
 */
public class InterstitialAd {

    /**
     * prepared is true from prepareAd until show or a failure; while it is true, the id, option
     * and listener setters leave the stored values unchanged.
     */
    private boolean canShowFullScreen;
    private boolean canShowVideo;
    private Context context;
    private String adUnitId;
    private boolean prepared;
    private InterstitialAdListener adListener;
    private AdWebView adView;

    /**
     * Constructs a new interstitial ad instance to be shown in the
     * activity that it is called from.
     * @param context An interface to activity running the app. To
     *                access more details about context go to this
     *                <a href="https://developer.android.com/reference/android/content/Context">link</a>.
     */
    public InterstitialAd(Context context) {
        this.context = context;
        this.prepared = false;
        this.canShowVideo = true;
        this.canShowFullScreen = true;
    }

    /**
     * Options are read at prepareAd time, so setters called afterwards are ignored.
     */
    private InterstitialAdConfig buildAdOptions() {
        return new InterstitialAdConfig.InterstitialAdConfigBuilder()
                .setFullscreen(canShowFullScreen)
                .setVideo(canShowVideo)
                .build();
    }

    /**
     * Preloads the interstitial ad to be ready to be shown. After
     * the ad is loaded, the show method is ready to be called.
     */
    public void prepareAd() {
        try {
            // A second call while prepared does nothing. With ads disabled, prepared stays false
            // and no callback fires, so a later call can try again.
            if (!prepared) {
                if (AdConfig.isInitAllowed(
                        context)) {
                    // Set before the view is built so that the catch block can reset it on any
                    // failure.
                    prepared = true;
                    adView = new AdWebView(context);
                    // The listener is attached before loadAd so that load events reach it.
                    if ( adListener != null ){
                        adView.setListener(adListener);
                    }
                    adView.setAdUserId(
                            adUnitId);
                    adView.setAdType(2);
                    adView.setNetworkInfo(buildAdOptions());
                    adView.restartNetworkWatch();
                }
            }
        } catch ( Exception error ){
            PapadLog.logException(error);
            adView = null;
            prepared = false;
        }
    }

    /**
     * Attaches a set of methods to the interstitial ad instance.
     * These methods are called to provide information about
     * events of the ad.
     *
     * The listener is only stored while the ad is not prepared.
     * @param listener Desired set of methods to listen to events.
     * @see InterstitialAdListener
     */
    public void setAdListener(InterstitialAdListener listener) {
        // show() gives the stored listener to the dialog, so a listener set after prepareAd
        // reaches the ad view but not the dialog.
        if ( !prepared ){
            this.adListener = listener;
        }
        if ( adView != null && listener != null ){
            adView.setListener(listener);
        }
    }

    /**
     * Sets the id of the ad unit that the interstitial ad instance
     * would load. Has no effect once the ad is prepared.
     *
     * @param adUnitId The identifier of the ad unit that the
     *                 ad is set in it.
     */
    public void setAdUnitId(String adUnitId) {
        if ( !prepared ){
            this.adUnitId = adUnitId;
        }
    }

    /**
     * Sets whether the ad can be shown full screen. Has no effect
     * once the ad is prepared.
     * @param canShowFullScreen true if full screen ads are allowed.
     */
    public void setCanShowFullScreen(boolean canShowFullScreen) {
        if ( !prepared ) {
            this.canShowFullScreen = canShowFullScreen;
        }
    }

    /**
     * Sets whether the ad can show video. Has no effect once the
     * ad is prepared.
     * @param canShowVideo true if video ads are allowed.
     */
    public void setCanShowVideo(boolean canShowVideo) {
        if ( !prepared ){
            this.canShowVideo = canShowVideo;
        }
    }

    /**
     * Shows the ad if it is already loaded. After that the
     * interstitial ad instance is disposed so that another
     * prepareAd call is needed.
     * @param activity The activity that the interstitial ad
     *                 instance has been called from.
     */
    public void show(Activity activity) {
        try {
            // If the ad is not ready yet, nothing happens and the prepared ad is kept for a later
            // call.
            if (AdConfig.isInitAllowed(
                    activity) && prepared && adView != null &&
                    adView.isLoaded()){
                ColorAdDialog newDialog;
                if ( !adView.isInterstitialMode() ) {
                    newDialog = new ColorAdDialog(activity);
                }else{
                    // Only an "ssb" value of 1 keeps the status bar; a missing key gives the
                    // fullscreen theme.
                    boolean keepStatusBar = false;
                    if ( adView.getConfig() != null &&
                            adView.hasKey(adView.getConfig(), "ssb")){
                        keepStatusBar =
                                adView.getConfig().getInt("ssb") == 1;
                    }
                    if ( keepStatusBar ) {
                        newDialog = new ColorAdDialog(activity,
                                android.R.style.Theme_Black_NoTitleBar);
                    }else {
                        newDialog = new ColorAdDialog(activity,
                                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    }
                }
                newDialog.setAdListener(adListener);
                newDialog.attachContent(adView);
                newDialog.applyBackgroundColor();
                newDialog.show();
                // The dialog now owns the ad view; prepareAd must be called again before the next
                // show.
                adView = null;
                prepared = false;
            }
        } catch ( Exception error ){
            PapadLog.logException(error);
            // Any failure discards the prepared ad.
            adView = null;
            prepared = false;
        }
    }
}
