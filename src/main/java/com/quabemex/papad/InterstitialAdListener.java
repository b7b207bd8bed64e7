/*
 * Adds a closing callback, onAdClosed, to the load callbacks of AdListener.
 */
package com.quabemex.papad;

public interface InterstitialAdListener extends AdListener {
    void onAdClosed();
}
