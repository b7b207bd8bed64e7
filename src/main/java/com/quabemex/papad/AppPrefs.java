/*
 * Writes single SDK settings through AppPrefs2 under short keys: publisher id, request mode,
 * placement count and user id.
 */
package com.quabemex.papad;

import static com.quabemex.papad.PapadLog.logException;

import android.content.Context;

abstract class AppPrefs {
    /**
     * The publisher id is stored first; resetState then clears "igairc", initializes AdCache and
     * turns "iale" back on.
     */
    static void registerInstall(Context ctx, String publisherId) {
        setPublisherId(ctx, publisherId);
        resetState(ctx);
    }

    static void resetState(Context ctx) {
        // All three steps share one try, so a failure in AdCache.initialize also skips re-enabling
        // init.
        try {
            AppPrefs2.setBooleanPref(ctx, "igairc", false);
            AdCache.initialize(ctx);
            AdConfig.setInitAllowed(ctx, true);
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void setAdPlacementCount(Context ctx, int count) {
        AppPrefs2.setIntPref(ctx, "apc", count);
    }

    static void setPublisherId(Context ctx, String publisherId) {
        AppPrefs2.setStringPref(ctx, "pbid", publisherId);
    }

    public static void setAdRequestMode(Context ctx, int mode) {
        AppPrefs2.setIntPref(ctx, "arm", mode);
    }

    public static void setUserId(Context ctx, String userId) {
        AppPrefs2.setStringPref(ctx, "ui", userId);
    }
}
