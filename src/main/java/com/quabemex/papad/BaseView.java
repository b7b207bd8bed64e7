/*
 * Hosts one AdWebView, centered in a transparent FrameLayout, and offers setters that subclasses
 * call to configure it and start loading. Each setter checks adWebView for null, so if building
 * the web view throws, later calls do nothing except report failures. setAdListener reports code
 * 120 at once, and exceptions in setType or loadAd report 190 or 191 to a listener that is already
 * set. Each attribute reader opens and recycles its own TypedArray and returns the same default
 * whether the attribute is missing or reading it throws.
 */
package com.quabemex.papad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;


/**
 * Base class that holds basic view attributes
 */
public class BaseView extends FrameLayout {
    private AdListener adListener;
    /**
     * Set only when initView throws; setAdListener uses it to report that failure to a listener
     * attached later.
     */
    private boolean initFailed = false;
    private AdWebView adWebView;

    public BaseView(Context context) {
        super(context);
        initView(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        try {
            // make the background invisible before content is loaded
            this.setBackgroundColor(Color.parseColor("#00ffffff"));

            // add ad web view
            adWebView = new AdWebView(context);
            // Wrap-content with center gravity and no margins or padding, so the web view sizes
            // itself and sits in the middle of whatever space the host gives.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            lp.gravity = Gravity.CENTER;
            adWebView.setPadding(0, 0, 0, 0);
            addView(adWebView, lp);
        } catch (Exception ex) {
            initFailed = true;
            // Nulling the view makes every later setter a no-op instead of acting on a half-built
            // view.
            adWebView = null;
            PapadLog.logException(ex);
        }
    }

    String readAdUnitId(AttributeSet attributeSet) {
        String adUnitId = null;
        try {
            // Each reader obtains and recycles its own array, so none is left open even when
            // several readers run in a row.
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.BaseView);
            if (a != null) {
                if (a.hasValue(R.styleable.BaseView_adUnitId))
                    adUnitId = a.getString(R.styleable.BaseView_adUnitId);

                a.recycle();
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
            return null;
        }

        return adUnitId;
    }

    int readChildEntranceType(AttributeSet attributeSet) {
        int childEntranceType = 0;

        try {
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.BaseView);
            if (a != null) {
                if (a.hasValue(R.styleable.BaseView_childEntranceType))
                    childEntranceType = Integer.parseInt(a.getString(R.styleable.BaseView_childEntranceType));

                a.recycle();
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
            return 0;
        }

        return childEntranceType;
    }

    boolean readExpandable(AttributeSet attributeSet) {
        boolean expandable = false;

        try {
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.BaseView);
            if (a != null) {
                if (a.hasValue(R.styleable.BaseView_expandable))
                    expandable = a.getBoolean(R.styleable.BaseView_expandable, false);

                a.recycle();
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
            return false;
        }

        return expandable;
    }

    boolean readTransformable(AttributeSet attributeSet) {
        // The default is true, unlike expandable's false, and the same true is passed to
        // getBoolean and returned from the catch.
        boolean transformable = true;

        try {
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.BaseView);
            if (a != null) {
                if (a.hasValue(R.styleable.BaseView_transformable))
                    transformable = a.getBoolean(R.styleable.BaseView_transformable, true);

                a.recycle();
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
            return true;
        }

        return transformable;
    }

    protected void notifyWindowFocus(boolean hasFocus) {
        try {
            if (adWebView != null) adWebView.onVisibilityChanged(hasFocus);
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    protected void loadAd() {
        try {
            if (adWebView != null)
                adWebView.restartNetworkWatch();
        } catch (Exception ex) {
            PapadLog.logException(ex);
            // Subclasses call loadAd from their constructors, before any listener can be set, so
            // in that path a failure here is only logged.
            if (adListener != null)
                adListener.onAdFailedToLoad(191);
        }

    }

    public void setAdListener(AdListener adListener) {
        try {
            this.adListener = adListener;
            if (adWebView != null)
                adWebView.setListener(adListener);
            else if (initFailed)
                adListener.onAdFailedToLoad(120);

        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    protected void setAdUnitId(String adUnitId) {
        try {
            if (adWebView != null)
                adWebView.setAdUserId(adUnitId);
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    protected void setExpandableAdOptions(final ExpandableAdConfig config) {
        try {
            if (adWebView != null)
                adWebView.setScreenInfo(config);
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    /**
     * The subclasses pass 1 for a plain banner, 3 for an expandable banner and 4 for native
     * express.
     */
    void setType(int type) {
        try {
            if (adWebView != null)
                adWebView.setAdType(type);
        } catch (Exception ex) {
            PapadLog.logException(ex);

            if (adListener != null)
                adListener.onAdFailedToLoad(190);
        }

    }
}
