/*
 * Holds the SDK's shared static setup: integer constants for store and expandable-ad entrance
 * choices, plus static calls that either write settings through AppPrefs2 or set AdConfig's
 * init-allowed flag. initialize stores the publisher id first and then runs configure. configure
 * resets one preference, initializes AdCache and ends with the same setInitAllowed(true) call that
 * enableAds makes, so a disableAds made before a later initialize is overridden. Exceptions inside
 * configure are logged, not thrown.
 */
package com.pelnebex.sdk;

import android.content.Context;

import androidx.annotation.IntDef;

import com.quabemex.papad.AdCache;
import com.quabemex.papad.AdConfig;
import com.quabemex.papad.AppPrefs2;
import com.quabemex.papad.PapadLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

abstract class BasePelnebex {

    // Markets
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MARKET_GOOGLE_PLAY, MARKET_CAFE_BAZAAR, MARKET_MYKET,
            MARKET_IRAN_APPS, MARKET_AVVAL_MARKET, MARKET_CANDO,
            MARKET_CHARKHONEH, MARKET_OTHER})
    public @interface Markets {}
    public static final int MARKET_GOOGLE_PLAY = 1;
    public static final int MARKET_CAFE_BAZAAR = 2;
    public static final int MARKET_MYKET = 3;
    public static final int MARKET_IRAN_APPS = 4;
    public static final int MARKET_AVVAL_MARKET = 5;
    public static final int MARKET_CANDO = 6;
    public static final int MARKET_CHARKHONEH = 7;
    /**
     * MARKET_OTHER is 100, not 8, so the market values are not one contiguous range and must not
     * be treated as array indexes.
     */
    public static final int MARKET_OTHER = 100;

    // Expandable Ad animation entrance types
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_NONE,
            EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_DOWN,
            EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_UP,
            EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_FADE})
    public @interface ExpandableAdEntranceTypes {}
    /**
     * NONE is 0, the value BannerAdView's plain loadAd passes and the value readChildEntranceType
     * returns when the attribute is absent or fails to parse.
     */
    public static final int
            EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_NONE = 0;
    public static final int
            EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_DOWN = 1;
    public static final int
            EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_UP = 2;
    public static final int
            EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_FADE = 3;

    /**
     * Disables ads from being shown in the app that the method is
     * called from.
     * @param context An interface to a component in Android app.
     */
    public static void disableAds(final Context context) {
        AdConfig.setInitAllowed(context,false);
    }

    /**
     * Enables ads to be shown in the app that the method is
     * called from.
     * @param context An interface to a component in Android app.
     */
    public static void enableAds(final Context context) {
        AdConfig.setInitAllowed(context,true);
    }

    static void configure(Context context){
        try{
            AppPrefs2.setBooleanPref(context, "igairc", false);

            // If AdCache.initialize throws, the preference written just above already stands,
            // while the setInitAllowed call below is skipped.
            AdCache.initialize(context);
            AdConfig.setInitAllowed(context,true);
        }catch (Exception error){
            PapadLog.logException(error);
        }
    }
    /**
     * Package-private; Pelnebex.initialize calls it from inside its own try, and only configure
     * catches its own errors.
     */
    static void initialize(Context context, String publisherId) {
        storePublisherId(context, publisherId);
        configure(context);
    }
    public static void setPrimaryColor(Context context, int primaryColor) {
        AppPrefs2.setIntPref(
                context, "apc", primaryColor);
    }
    /**
     * The id is stored unchanged under "arm" with no range check, so any int, including one
     * outside Markets, is written.
     */
    public static void setReleasedMarket(Context context, int marketId) {
        AppPrefs2.setIntPref(
                context, "arm", marketId);
    }
    static void storePublisherId(Context context, String publisherId) {
        AppPrefs2.setStringPref(context, "pbid", publisherId);
    }
    public static void setU(Context context, String userId) {
        AppPrefs2.setStringPref(context, "ui", userId);
    }
}
