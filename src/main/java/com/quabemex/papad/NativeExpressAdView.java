/*
 * A native express ad built on BaseView. When inflated from XML it reads only the ad unit id
 * attribute, sets type 4 and starts loading. Like the banner, it forwards window focus changes to
 * the web view.
 */
package com.quabemex.papad;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Native express ad view
 */
public class NativeExpressAdView extends BaseView {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String adUnitId = readAdUnitId(attrs);
        loadAdUnit(adUnitId);
    }

    void loadAdUnit(String adUnitId) {
        setAdUnitId(adUnitId);
        setType(4);
        loadAd();
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        notifyWindowFocus(hasFocus);
    }
}
