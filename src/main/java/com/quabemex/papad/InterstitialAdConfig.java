/*
 * Immutable video and fullscreen flags for an interstitial, built through its nested builder; both
 * are true unless the builder sets them otherwise.
 */
package com.quabemex.papad;

public class InterstitialAdConfig {
    private boolean fullscreen;
    private boolean video;

    boolean isFullscreen() {
        return this.fullscreen;
    }

    boolean isVideo() {
        return this.video;
    }

    /**
     * Example: video on and fullscreen off gives "interstitialAd_video1_fullscreen0".
     */
    public String toString() {
        return "interstitialAd_video" + (video ? "1" : "0") + "_fullscreen" + (fullscreen ? "1" : "0");
    }

    /**
     * The defaults set first are always overwritten by the builder's values.
     */
    private InterstitialAdConfig(InterstitialAdConfigBuilder builder) {
        this.video=true;
        this.fullscreen=true;
        this.fullscreen = builder.fullscreen;
        this.video = builder.video;
    }

    public static class InterstitialAdConfigBuilder {
        private boolean video=true;
        private boolean fullscreen=true;

        public InterstitialAdConfigBuilder setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        public InterstitialAdConfigBuilder setVideo(boolean video) {
            this.video = video;
            return this;
        }

        public InterstitialAdConfig build() {
            return new InterstitialAdConfig(this);
        }
    }
}
