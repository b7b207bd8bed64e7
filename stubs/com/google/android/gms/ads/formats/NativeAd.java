package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.formats), whose public API
 * no served version has: only its AdChoicesInfo.
 */
public abstract class NativeAd {

    public abstract static class AdChoicesInfo {

        public abstract List getImages();

        public abstract CharSequence getText();
    }
}
