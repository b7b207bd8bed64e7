/*
 * Holds the video and fullscreen options of an interstitial ad, both on by default, filled from
 * the nested Builder and flattened by toString into one token.
 */
package com.quabemex.papad;

class InterstitialAdOptions {
    private boolean fullScreen = true;
    private boolean video = true;

    boolean isFullScreen() {
        return fullScreen;
    }

    boolean isVideo() {
        return video;
    }

    @Override
    public String toString() {
        // Example: video off and fullscreen on yields interstitialAd_video0_fullscreen1.
        String options = "";

        options += "interstitialAd_";
        options += "video" + (video ? "1" : "0") + "_";
        options += "fullscreen" + (fullScreen ? "1" : "0");

        return options;
    }

    private InterstitialAdOptions(Builder builder) {
        this.fullScreen = builder.fullScreen;
        this.video = builder.video;
    }

    public static class Builder {
        /**
         * Both default to true, so build() with no calls gives interstitialAd_video1_fullscreen1.
         */
        private boolean fullScreen = true;
        private boolean video = true;

        public InterstitialAdOptions build() {
            return new InterstitialAdOptions(this);
        }

        public Builder canShowFullScreen(boolean canShowFullScreen) {
            this.fullScreen = canShowFullScreen;
            return this;
        }

        public Builder canShowVideo(boolean canShowVideo) {
            this.video = canShowVideo;
            return this;
        }
    }
}
