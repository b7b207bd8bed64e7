/*
 * Every logging method has an empty body, so messages and exceptions passed to them are dropped.
 * buildParams assembles the string map for an ad request: identifiers, connection type, brand,
 * model and density, each allowed per key by AdFilter, plus caller parameters, fixed SDK, app and
 * publisher fields, stored user info and the optional pblv and pooblv values.
 */
package com.quabemex.papad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Set;

public abstract class PapadLog {
    static void logInfo(String msg) {
        logTagged("Papad", msg);
    }

    static void logError(String msg) {
        logTaggedError("Papad", msg);
    }

    public static void logVerbose(String tag, String msg) {
    }

    static void logTagged(String tag, String msg) {
    }

    static void logTaggedError(String tag, String msg) {
    }

    public static void logException(Exception e) {
    }

    /**
     * Later puts overwrite earlier ones, so a caller key such as "t" or "pi" is replaced by the
     * fixed value, while userInfo entries overwrite everything before them. Only non-null caller
     * values are copied; a non-String value fails its cast, and like any other error the method
     * then returns null.
     */
    public static HashMap buildParams(Context ctx, int adFormat, HashMap userParams, boolean forceMelt) {
        try {
            HashMap<String, String> map = new HashMap();
            String gai = null;
            String uuid = null;
            String conn = null;
            if (AdFilter.isAllowed(ctx, "gai")) {
                gai = AppPrefs2.getAdvertisingId(ctx, forceMelt);
            }
            if (AdFilter.isAllowed(ctx, "nqd")) {
                uuid = AppPrefs2.getOrCreateUuid(ctx);
            }
            if (AdFilter.isAllowed(ctx, "ct")) {
                conn = NetworkUtils.getConnectionType(ctx);
            }
            if (gai != null) {
                map.put("gai", gai);
            }
            if (uuid != null) {
                map.put("nqd", uuid);
            }
            if (conn != null) {
                map.put("ct", conn);
            }
            if (userParams != null) {
                for (String key : (Set<String>) userParams.keySet()) {
                    if (userParams.get(key) != null) {
                        map.put(key, (String) userParams.get(key));
                    }
                }
            }
            try {
                if (ctx instanceof Activity) {
                    map.put("iac", "1");
                } else {
                    map.put("iac", "0");
                }
            } catch (Exception e) {
                logException(e);
                map.put("iac", "-1");
            }
            // The ad format number as a string, for example 3 becomes "3".
            map.put("t", "" + adFormat);
            map.put("it", "" + AppPrefs2.isTablet(ctx));
            map.put("psv", "" + AppPrefs2.getSdkVersionCode());
            if (AdFilter.isAllowed(ctx, "b")) {
                map.put("b", Build.BRAND);
            }
            if (AdFilter.isAllowed(ctx, "mo")) {
                map.put("mo", Build.MODEL);
            }
            map.put("pvc", AppPrefs2.getAppVersion(ctx));
            map.put("sv", "" + Build.VERSION.SDK_INT);
            map.put("pi", AppPrefs2.getPublisherId(ctx));
            map.put("ma", "" + AppPrefs2.getArmValue(ctx));
            map.put("ak", "YOUR_API_KEY");
            if (AdFilter.isAllowed(ctx, "de")) {
                map.put("de", "" + AppPrefs2.getScreenDensity(ctx));
            }
            HashMap<String, String> userInfo = AppPrefs2.getUserInfoParams(ctx);
            if (userInfo != null) {
                map.putAll(userInfo);
            }
            // -1 means not stored; a stored 2 adds "pblv" = "2", and "pooblv" works the same way.
            int pblv = AppPrefs2.getIntPref(ctx, "pblv", -1);
            if (pblv != -1) {
                map.put("pblv", "" + pblv);
            }
            int pooblv = AppPrefs2.getIntPref(ctx, "pooblv", -1);
            if (pooblv != -1) {
                map.put("pooblv", "" + pooblv);
            }
            return map;
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }
}
