/*
 * Holds the SDK's stored settings and its gates. Ads may show only with a network connection and
 * the "iale" flag set, which defaults to true. The redirect handler map is kept as a JSON string
 * under "csoc". Until saveConfig writes that key, getConfig builds the map from defaultConfig on
 * every read. Ad requests run as an AdFetchTask only when AppPrefs2 reports it is time to show.
 */
package com.quabemex.papad;

import static com.quabemex.papad.PapadLog.logException;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class AdConfig {
    static boolean canShowAds(Context ctx) {
        return NetworkUtils.isConnected(ctx) && isInitAllowed(ctx);
    }

    /**
     * When it is not yet time, the web view gets failure code 111 instead of a fetch; with a null
     * view nothing happens.
     */
    static void requestWithParams(Context ctx, AdWebView wv, int adFormat, HashMap params, boolean randomize) {
        if (AppPrefs2.isTimeToShow(ctx)) {
            new AdFetchTask(ctx, wv, adFormat, params, randomize).execute(new String[0]);
        } else if (wv != null) {
            wv.handleLoadFailure(111);
        }
    }

    /**
     * Constructing AdRequester is the whole action; the result is not kept.
     */
    static void showMessage(Context ctx, String title, String body, int num) {
        new AdRequester(ctx, title, body, num);
    }

    // built-in redirect handlers used until a configuration has been stored
    private static String defaultConfig() {
        try {
            // Keys are redirect URLs carrying the "@req_token" placeholder. The "website" entry
            // holds the keys ActionLauncher.openUrl reads: "co" 1 makes it return true, "fa" 1
            // enables the fallback URL and "inb" 1 requests a custom tab.
            JSONObject all = new JSONObject();
            JSONObject closeApp = new JSONObject();
            closeApp.put("mt", 5);
            closeApp.put("tn", "close");
            closeApp.put("ry", 1);
            closeApp.put("soc", 1);
            all.put("https://ads.example/v2/redirect/close/@req_token", closeApp);

            JSONObject website = new JSONObject();
            website.put("mt", 1);
            website.put("tn", "website");
            website.put("co", 1);
            website.put("fa", 1);
            website.put("ur", "https://site.example");
            website.put("pg", "com.android.chrome");
            website.put("inb", 1);
            website.put("soc", 1);
            all.put("https://ads.example/v2/redirect/website/@req_token", website);

            JSONObject report1 = new JSONObject();
            report1.put("mt", 6);
            report1.put("tn", "report1");
            report1.put("ry", 1);
            report1.put("soc", 1);
            all.put("https://ads.example/v2/redirect/report1/@req_token", report1);

            JSONObject report2 = new JSONObject();
            report2.put("mt", 6);
            report2.put("tn", "report2");
            report2.put("ry", 1);
            report2.put("soc", 1);
            all.put("https://ads.example/v2/redirect/report2/@req_token", report2);

            JSONObject report3 = new JSONObject();
            report3.put("mt", 6);
            report3.put("tn", "report3");
            report3.put("ry", 1);
            report3.put("soc", 1);
            all.put("https://ads.example/v2/redirect/report3/@req_token", report3);

            JSONObject report4 = new JSONObject();
            report4.put("mt", 6);
            report4.put("tn", "report4");
            report4.put("ry", 1);
            report4.put("soc", 1);
            all.put("https://ads.example/v2/redirect/report4/@req_token", report4);

            return all.toString();
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    /**
     * The getString default is evaluated eagerly, so defaultConfig runs even when "csoc" is
     * stored. Returns null when the stored string is not valid JSON.
     */
    static JSONObject getConfig(Context ctx) {
        try {
            SharedPreferences prefs = AppPrefs2.getPrefs(ctx);
            return new JSONObject(prefs.getString("csoc", defaultConfig()));
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    public static Boolean isInitAllowed(Context ctx) {
        SharedPreferences prefs = AppPrefs2.getPrefs(ctx);
        return prefs.getBoolean("iale", true);
    }

    /**
     * Counts as production unless the manifest meta-data sets PapadTestMode to true. A null
     * metaData bundle throws inside the try and also counts as production.
     */
    static boolean isProduction(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return !info.metaData.getBoolean("PapadTestMode");
        } catch (Exception e) {
            logException(e);
            return true;
        }
    }

    /**
     * Constructing DeviceRegistrar is the whole action.
     */
    public static void initCore(Context ctx) {
        new DeviceRegistrar(ctx);
    }

    public static void setInitAllowed(Context ctx, boolean allowed) {
        SharedPreferences prefs = AppPrefs2.getPrefs(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("iale", allowed);
        editor.apply();
    }

    /**
     * apply writes in the background; a null config throws and is only logged.
     */
    static void saveConfig(Context ctx, JSONObject config) {
        try {
            SharedPreferences prefs = AppPrefs2.getPrefs(ctx);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("csoc", config.toString());
            editor.apply();
        } catch (Exception e) {
            logException(e);
        }
    }
}
