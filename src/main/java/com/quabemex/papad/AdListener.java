package com.quabemex.papad;

/**
 * A listener to be notified of ad events.
 */
public interface AdListener {

    /**
     * Called when an ad fails to load.
     */
    void onAdFailedToLoad(int errorCode);

    /**
     * Called when an ad is received successfully.
     */
    void onAdLoaded();

    /**
     * Called when there is no ad available to show.
     */
    void onNoAd();

    /**
     * Called when there is no network connectivity.
     */
    void onNoNetwork();
}
