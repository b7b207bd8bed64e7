/*
 * Ads-loaded listener that carries a preroll ad and its builder in public final fields set once by
 * the constructor.
 */
package ir.tapsell.plus;

import com.google.ads.interactivemedia.v3.api.AdsLoader;

import ir.tapsell.sdk.preroll.TapsellPrerollAd;

public final class PrerollAdsLoadedListener implements AdsLoader.AdsLoadedListener {
    public final TapsellPrerollAd ad;
    public final TapsellPrerollAd.Builder builder;

    public PrerollAdsLoadedListener(TapsellPrerollAd ad, TapsellPrerollAd.Builder builder) {
        this.ad = ad;
        this.builder = builder;
    }
}
