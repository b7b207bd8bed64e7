package com.quabemex.papad;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shared entry points behind PapadSDK. Every setting is persisted through PapadUtils under a short
 * key, so it affects later ad requests rather than any object already in memory.
 */
abstract class BasePapad {
    public static final int EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_DOWN = 1;
    public static final int EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_FADE = 3;
    public static final int EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_NONE = 0;
    public static final int EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_UP = 2;
    public static final int MARKET_AVVAL_MARKET = 5;
    public static final int MARKET_CAFE_BAZAAR = 2;
    public static final int MARKET_CANDO = 6;
    public static final int MARKET_CHARKHONEH = 7;
    public static final int MARKET_GOOGLE_PLAY = 1;
    public static final int MARKET_IRAN_APPS = 4;
    public static final int MARKET_MYKET = 3;
    /**
     * Kept apart from the 1 to 7 range, so new market codes can be added below it without a clash.
     */
    public static final int MARKET_OTHER = 100;

    /**
     * SOURCE retention means these annotations are dropped at compile time and cannot be read at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Markets {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExpandableAdEntranceTypes{

    }

    /**
     * The "igairc" flag is cleared before the startup tasks run, and ads are enabled only after
     * they finish. An exception at any step is logged and stops the later steps, so ads keep their
     * earlier enabled state.
     */
    static void activate(Context context) {
        try {
            AppPrefs2.setBooleanPref(context, "igairc", false);

            AdCache.initialize(context);

            AdConfig.setInitAllowed(context, true);
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    static void savePublisherId(Context context, String publisherId) {
        AppPrefs2.setStringPref(context, "pbid", publisherId);
    }

    /**
     * Disables all kind of ad experience inside the application which uses PapadSDK
     *
     * @param context the context
     */
    public static void disableAds(Context context) {
        AdConfig.setInitAllowed(context, false);
    }

    /**
     * Enables all kind of ad experience inside the application which uses PapadSDK
     *
     * @param context the context
     */
    public static void enableAds(Context context) {
        AdConfig.setInitAllowed(context, true);
    }

    /**
     * Used for initializing PapadSDK.
     *
     * @param context     any context with application reference
     * @param publisherId the publisher id for the application
     */
    static void initialize(Context context, String publisherId) {
        // The publisher id is stored before activation, so the startup tasks can already read
        // "pbid".
        savePublisherId(context, publisherId);
        activate(context);
    }

    /**
     * Called for setting primary color of applications for ads.
     *
     * @param context      the context
     * @param primaryColor the primary color of application
     */
    public static void setPrimaryColor(Context context, int primaryColor) {
        AppPrefs2.setIntPref(context, "apc", primaryColor);
    }

    /**
     * Set the released market of the application which uses PapadSDK.
     *
     * @param context         any context with application reference
     * @param releasedMarket the released market of the application
     */
    public static void setReleasedMarket(Context context, @Markets int releasedMarket) {
        AppPrefs2.setIntPref(context, "arm", releasedMarket);
    }

    public static void setU(Context context, String u) {
        AppPrefs2.setStringPref(context, "ui", u);
    }

}
