package com.quabemex.papad;

import android.content.Context;
import android.os.Handler;

/**
 * Contains the public methods of the SDK.
 */
public class PapadSDK extends BasePapad {

    /**
     * Used for initializing PapadSDK.
     *
     * @param context     any context with application reference
     * @param publisherId the publisher id for the application
     */
    public static void initialize(final Context context, String publisherId) {
        // The publisher id is saved and ads are activated first, so the request parameters built
        // next can already see them.
        try {
            BasePapad.initialize(context, publisherId);

            PapadLog.buildParams(context
                    , 0
                    , null, AppPrefs2.getIntPref(context, "fulgi", 1) == 1);

            // The Handler binds to the calling thread's Looper. On a thread without one, Android
            // throws, and the error is caught and logged below. The deferred init waits "rgwt"
            // milliseconds, 1000 by default.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdConfig.initCore(context);
                }
            }, AppPrefs2.getLongPref(context, "rgwt", 1000L));
        } catch (Exception error) {
            PapadLog.logException(error);
        }
    }

    /**
     * Called for setting primary color of applications for ads.
     *
     * @param context      the context
     * @param primaryColor the primary color of application
     */
    public static void setPrimaryColor(Context context, int primaryColor) {
        BasePapad.setPrimaryColor(context, primaryColor);
    }

    public static void setReleasedMarket(Context context, int releasedMarket) {
        BasePapad.setReleasedMarket(context, releasedMarket);
    }

    public static void setU(Context context, String u) {
        BasePapad.setU(context, u);
    }

    /**
     * Stores whether the host app may ask the user for a permission it has not been granted yet.
     */
    public static void setShowPermissionRequestIfIsNotGranted(Context context, boolean show) {
        AppPrefs2.setBooleanPref(context, "sprg", show);
    }
}
