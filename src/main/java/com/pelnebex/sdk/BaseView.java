package com.pelnebex.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.quabemex.papad.AdListener;
import com.quabemex.papad.AdWebView;
import com.quabemex.papad.ExpandableAdConfig;
import com.quabemex.papad.PapadLog;

/**
 * Base frame that holds one centered AdWebView. If that child cannot be created, the frame
 * stays empty and every setter below does nothing.
 */
public class BaseView extends FrameLayout {

    private AdListener adListener;
    private boolean creationFailed = false;
    private AdWebView adView;

    /**
     * Constructs an empty view for an activity.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     */
    public BaseView(Context context) {
        super(context);
        createAdView(context);
    }

    /**
     * Constructs an view from xml attributes (adUnitId and
     * etc.) for the activity that the view would show in.
     * @param context An interface to activity (the activity that the
     *                view is called from)
     * @param attrs Reads attributes of the view such as adUnitId and
     *              such.
     */
    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createAdView(context);
    }

    /**
     * Constructs a display view, with specified style resource in xml
     * file, for the activity that the view would show in.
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
    public BaseView(Context context, AttributeSet attrs,
                    int defStyle) {
        super(context, attrs, defStyle);
        createAdView(context);
    }

    private void createAdView(Context context) {
        try {
            // Alpha 00 makes the frame fully transparent.
            setBackgroundColor(Color.parseColor("#00ffffff"));
            adView = new AdWebView(context);
            LayoutParams adViewLayoutParams = new
                    LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            adViewLayoutParams.setMargins(0, 0, 0, 0);
            adViewLayoutParams.gravity = Gravity.CENTER;
            adView.setPadding(0, 0, 0, 0);
            addView(adView, adViewLayoutParams);
        }catch(Exception error){
            // The flag lets setAdListener tell a failed creation apart from a view that simply has
            // no child yet.
            creationFailed = true;
            adView = null;
            PapadLog.logException(error);
        }
    }

    /**
     * Each reader obtains its own TypedArray and recycles it before returning. Absent attributes
     * and read failures both give the default.
     */
    String readAdUnitId(AttributeSet attrs) {
        String adUnitId = null;
        try {
            TypedArray attributeValues =
                    getContext().obtainStyledAttributes(attrs, com.quabemex.papad.R.styleable.BaseView);
            if (attributeValues != null) {
                if (attributeValues.hasValue(com.quabemex.papad.R.styleable.BaseView_adUnitId)) {
                    adUnitId = attributeValues.getString(com.quabemex.papad.R.styleable.BaseView_adUnitId);
                }
                // A TypedArray must be recycled once read and not touched afterwards.
                attributeValues.recycle();
            }
            return adUnitId;
        } catch (Exception error) {
            PapadLog.logException(error);
            return null;
        }
    }

    int readChildEntranceType(AttributeSet attrs) {
        int childEntranceType = 0;
        try {
            TypedArray attributeValues =
                    getContext().obtainStyledAttributes(attrs, com.quabemex.papad.R.styleable.BaseView);
            if (attributeValues != null) {
                if (attributeValues.hasValue(com.quabemex.papad.R.styleable.BaseView_childEntranceType)) {
                    // The value is read as text and parsed, so "2" gives 2. Non-numeric text
                    // throws, which is caught, and 0 is returned.
                    String type = attributeValues.getString(com.quabemex.papad.R.styleable.BaseView_childEntranceType);
                    childEntranceType = Integer.parseInt(type);
                }
                attributeValues.recycle();
            }
            return childEntranceType;
        } catch (Exception error) {
            PapadLog.logException(error);
            return 0;
        }
    }

    boolean readExpandable(AttributeSet attrs) {
        boolean expandable = false;
        try {
            TypedArray attributeValues =
                    getContext().obtainStyledAttributes(attrs, com.quabemex.papad.R.styleable.BaseView);
            if (attributeValues != null) {
                if (attributeValues.hasValue(com.quabemex.papad.R.styleable.BaseView_expandable)) {
                    expandable = attributeValues.getBoolean(com.quabemex.papad.R.styleable.BaseView_expandable, false);
                }
                attributeValues.recycle();
            }
            return expandable;
        } catch (Exception error) {
            PapadLog.logException(error);
            return false;
        }
    }

    boolean readTransformable(AttributeSet attrs) {
        // The default is true, matching the transformable value used when a banner is built in
        // code.
        boolean transformable = true;
        try {
            TypedArray attributeValues =
                    getContext().obtainStyledAttributes(attrs, com.quabemex.papad.R.styleable.BaseView);
            if (attributeValues != null) {
                if (attributeValues.hasValue(com.quabemex.papad.R.styleable.BaseView_transformable)) {
                    transformable = attributeValues.getBoolean(com.quabemex.papad.R.styleable.BaseView_transformable, true);
                }
                attributeValues.recycle();
            }
            return transformable;
        } catch (Exception error) {
            PapadLog.logException(error);
            return true;
        }
    }

    /**
     * Exceptions from the child are logged so they never escape into the framework's focus
     * dispatch.
     */
    protected void handleWindowFocusChanges(boolean hasFocus) {
        try {
            if (adView != null) {
                adView.onVisibilityChanged(hasFocus);
            }
        } catch (Exception error) {
            PapadLog.logException(error);
        }
    }

    /**
     * Connects view to a listener to get notices of events.
     * @param adListener The class implementing AdListener interface
     */
    public void setAdListener(AdListener adListener) {
        // The listener is kept even without a child, so later setType and start failures can reach
        // it. When creation failed, 120 is sent at once, because loading was already skipped in
        // the constructor.
        try {
            this.adListener = adListener;
            if (adView != null) {
                adView.setListener(adListener);
            } else if (creationFailed) {
                adListener.onAdFailedToLoad(120);
            }
        } catch (Exception error) {
            PapadLog.logException(error);
        }
    }

    protected void setAdUnitId(String adUnitId) {
        try {
            if (adView != null) {
                adView.setAdUserId(adUnitId);
            }
        } catch (Exception error) {
            PapadLog.logException(error);
        }
    }

    protected void setExpandableAdOptions(
            ExpandableAdConfig options) {
        try {
            if (adView != null) {
                adView.setScreenInfo(options);
            }
        } catch (Exception error) {
            PapadLog.logException(error);
        }
    }

    /**
     * Subclass constructors call this before any listener can be attached, so code 190 (and 191 in
     * start) only reaches a listener on later calls.
     */
    void setType(int type) {
        try {
            if (adView != null) {
                adView.setAdType(type);
            }
        } catch (Exception error) {
            PapadLog.logException(error);
            if (adListener != null) {
                adListener.onAdFailedToLoad(190);
            }
        }
    }

    protected void start() {
        try {
            if (adView != null) {
                adView.restartNetworkWatch();
            }
        } catch (Exception error) {
            PapadLog.logException(error);
            if (adListener != null) {
                adListener.onAdFailedToLoad(191);
            }
        }
    }
}
