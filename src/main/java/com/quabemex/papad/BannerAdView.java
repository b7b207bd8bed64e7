/*
 * A banner built on BaseView that configures its ad web view and starts loading from the
 * constructor. setup sets the ad unit id and then the type: 1 for a plain banner, or 3 for an
 * expandable one with options built from the child entrance and transform settings. It then calls
 * loadAd. XML inflation reads all four settings from attributes, while the code constructor passes
 * expandable false and so always ends as type 1.
 */
package com.quabemex.papad;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Standard Banner Ad
 */
public class BannerAdView extends BaseView {
    public BannerAdView(Context context, String adUnitId) {
        super(context);
        load(adUnitId, false);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attributeSet) {
        String adUnitId = readAdUnitId(attributeSet);
        boolean expandable = readExpandable(attributeSet);
        int childEntranceType = readChildEntranceType(attributeSet);
        boolean transformable = readTransformable(attributeSet);

        setup(adUnitId, expandable, childEntranceType, transformable);
    }

    private void load(String adUnitId, boolean expandable) {
        // Child entrance 0 and transformable true only take effect when expandable is true, which
        // this path never passes.
        setup(adUnitId, expandable, 0, true);
    }

    private void setup(String adUnitId, boolean expandable, int childEntranceType, boolean transformable) {
        setAdUnitId(adUnitId);
        if (!expandable) setType(1);
        else {
            setType(3);
            setExpandableAdOptions(createExpandableConfig(childEntranceType, transformable));
        }

        loadAd();
    }

    private ExpandableAdConfig createExpandableConfig(int childEntranceType, boolean transformable) {
        return new ExpandableAdConfig.ExpandableAdConfigBuilder()
                .setChildEntrance(childEntranceType)
                .setTransform(transformable)
                .build();
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        // Forwards focus changes to the web view so it can react to the ad becoming visible or
        // hidden.
        notifyWindowFocus(hasFocus);
    }
}
