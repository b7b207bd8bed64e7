package com.pelnebex.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.quabemex.papad.ExpandableAdConfig;

/**
 * A view to display banner ads in an app.
 */
public class BannerAdView extends BaseView {

    /**
     * Constructs a view to display banner ads in the activity that it
     * is called from.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     */
    public BannerAdView(Context context) {
        super(context);
        // A null ad unit id is passed on unchanged; a non-expandable banner gets type 1 and no
        // expandable options.
        loadAd(null, false);
    }

    /**
     * Constructs a view to display banner or banner expandable ads in
     * the activity that it is called from.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     * @param expandable If set to true the view would show expandable
     *                   ads.
     * @see #BannerAdView(Context)
     */
    public BannerAdView(Context context, boolean expandable) {
        super(context);
        loadAd(null, expandable);
    }

    /**
     * Constructs a view wth the specified adUnitId which determines
     * ads that the view would display.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     * @param adUnitId If set to a string other than null, the view
     *                 would show ads from campaigns related to the
     *                 adUnitId.
     * @see #BannerAdView(Context)
     */
    public BannerAdView(Context context, String adUnitId) {
        super(context);
        loadAd(adUnitId, false);
    }

    /**
     * Constructs a view wth the specified adUnitId which determines
     * ads that the view would display. If the expandable param is
     * set to true, it will display an expandable banner.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     * @param adUnitId If set to a string other than null, the view
     *                 would show ads from campaigns related to the
     *                 adUnitId.
     * @param expandable If set to true the view would show expandable
     *                   ads.
     * @see #BannerAdView(Context)
     */
    public BannerAdView(Context context, String adUnitId,
                        boolean expandable) {
        super(context);
        loadAd(adUnitId, expandable);
    }

    /**
     * Constructs a view wth the specified adUnitId which determines
     * ads that the view would display. The entranceType shows from
     * which direction child views would appear in banner expansion.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     * @param adUnitId If set to a string other than null, the view
     *                 would show ads from campaigns related to the
     *                 adUnitId.
     * @see #BannerAdView(Context)
     */
    public BannerAdView(Context context, String adUnitId,
                        int entranceType) {
        super(context);
        // This overload always builds an expandable banner and keeps its size fixed during
        // expansion (shouldTransform is false).
        loadAdWithOptions(adUnitId, true, entranceType, false);
    }

    /**
     * Constructs a view wth the specified adUnitId which determines
     * ads that the view would display. The entranceType shows from
     * which direction child views would appear in banner expansion.
     * The shouldTransform param determines of height and width of the
     * banner should change in banner expension or not.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     * @param adUnitId If set to a string other than null, the view
     *                 would show ads from campaigns related to the
     *                 adUnitId.
     * @see #BannerAdView(Context)
     */
    public BannerAdView(Context context, String adUnitId,
                        int entranceType, boolean shouldTransform) {
        super(context);
        // Always expandable; the caller picks both the entrance type and whether height and width
        // change on expansion.
        loadAdWithOptions(adUnitId, true, entranceType, shouldTransform);
    }

    /**
     * Constructs a display view for the activity that the view
     * would show in.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     * @param attrs Reads attributes of the view such as adUnitId and
     *              such.
     */
    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All four attributes are read even for a plain banner, but entrance type and
        // transformable only take effect when expandable is true.
        loadFromAttributes(attrs);
    }

    /**
     * Constructs a display view for the activity that the view
     * would show in.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     * @param attrs Reads attributes of the view such as adUnitId and
     *              such.
     * @param defStyle The default style to apply to this view. If 0,
     *                 no style will be applied (beyond what is
     *                 included in the theme). This may either be an
     *                 attribute resource, whose value will be
     *                 retrieved from the current theme, or an
     *                 explicit style resource.
     */
    public BannerAdView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        loadFromAttributes(attrs);
    }

    /**
     * The entranceType is expected to be one of the EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_* values;
     * it is not checked here.
     */
    private ExpandableAdConfig buildExpandableOptions(
            int entranceType, boolean shouldTransform) {
        return new ExpandableAdConfig.ExpandableAdConfigBuilder()
                .setChildEntrance(entranceType)
                .setTransform(shouldTransform)
                .build();
    }

    /**
     * The focus change is forwarded to the inner ad view after the normal dispatch, since
     * FrameLayout alone does not pass it on.
     */
    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        handleWindowFocusChanges(hasFocus);
    }

    /**
     * Defaults are entrance type 0 (none) and transformable true, the same values the attribute
     * readers return when an attribute is absent.
     */
    private void loadAd(String adUnitId, boolean expandable) {
        loadAdWithOptions(adUnitId, expandable, 0, true);
    }

    /**
     * The ad unit id and type must be set before start(), which begins loading. Expandable options
     * are only set for type 3. If the inner ad view could not be created, every step does nothing.
     */
    private void loadAdWithOptions(
            String adUnitId, boolean expandable,
            int entranceType, boolean shouldTransform) {
        setAdUnitId(adUnitId);
        if (!expandable) {
            setType(1);
        } else {
            setType(3);
            setExpandableAdOptions(
                    buildExpandableOptions(entranceType, shouldTransform));
        }
        start();
    }

    /**
     * A missing or unreadable attribute gives null id, not expandable, entrance type 0 and
     * transformable true.
     */
    private void loadFromAttributes(AttributeSet attrs) {
        loadAdWithOptions(
                readAdUnitId(attrs), readExpandable(attrs),
                readChildEntranceType(attrs),
                readTransformable(attrs));
    }
}
