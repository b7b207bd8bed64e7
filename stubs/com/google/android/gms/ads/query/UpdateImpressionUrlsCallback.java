package com.google.android.gms.ads.query;

import java.util.List;

/**
 * Stand-in for Google Mobile Ads' UpdateImpressionUrlsCallback (com.google.android.gms.ads.query),
 * whose public API no served version has.
 */
public abstract class UpdateImpressionUrlsCallback {

    public void onSuccess(List impressionUrls) {
    }

    public void onFailure(String message) {
    }
}
