package com.pelnebex.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A view to display native ads in an app.
 */
public class NativeExpressAdView extends BaseView {

    /**
     * Constructs a view wth the specified adUnitId which determines
     * ads that the view would display.
     * @param context An interface to activity
     * @param adUnitId If set to a string other than null, the view
     *                 would show ads from campaigns related to the
     *                 adUnitId.
     */
    public NativeExpressAdView(Context context, String adUnitId) {
        super(context);
        loadAd(adUnitId);
    }

    /**
     * Constructs a display view for the activity that the view
     * would show in.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     */
    public NativeExpressAdView(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        // A missing adUnitId attribute passes null.
        loadAd(readAdUnitId(attrs));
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
    public NativeExpressAdView(Context context,
                               AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAd(readAdUnitId(attrs));
    }

    /**
     * The focus change is forwarded to the inner ad view after the normal dispatch.
     */
    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        handleWindowFocusChanges(hasFocus);
    }

    /**
     * Type 4 marks a native ad. The id and type must be set before start(). Called from
     * constructors, so no listener can see failures from this first load.
     */
    void loadAd(String adUnitId) {
        setAdUnitId(adUnitId);
        setType(4);
        start();
    }
}
