/*
 * Turns a JSON action description into an Android launch: an explicit activity, an edit intent, a
 * URL view (optionally in a custom tab) or the dialer. Each opener reads its keys one at a time,
 * logging and skipping a bad key rather than failing. A missing input or any thrown exception
 * leads to fallback with a fixed type code: 1 for URL, 2 for activity, 3 for editor, 4 for dialer.
 * fallback returns false in every branch, so a true result means a launch was started, except in
 * openUrl, whose result comes from "co".
 */
package com.quabemex.papad;

import static com.quabemex.papad.PapadLog.logException;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ActionLauncher {

    /**
     * Targets the class named "pg" + "." + "cl" and adds typed extras from "xt". Both "pg" and
     * "cl" are required, and missing either goes to fallback with type 2. Each key is read in its
     * own try, so a wrongly typed "xt" drops only the extras.
     */
    protected static boolean openActivity(Context ctx, JSONObject config, String reqUrl, String reqToken, ValueListener listener) {
        boolean fallback = isFallbackAllowed(config);
        try {
            String packageName = null;
            org.json.JSONArray extras = null;
            String className = null;
            try {
                if (AppPrefs2.hasValue(config, "pg")) {
                    packageName = config.getString("pg");
                }
            } catch (Exception e) {
                logException(e);
            }
            try {
                if (AppPrefs2.hasValue(config, "xt")) {
                    extras = config.getJSONArray("xt");
                }
            } catch (Exception e) {
                logException(e);
            }
            try {
                if (AppPrefs2.hasValue(config, "cl")) {
                    className = config.getString("cl");
                }
            } catch (Exception e) {
                logException(e);
            }
            if (packageName == null || className == null) {
                return fallback(ctx, fallback, 2, reqUrl, reqToken, listener);
            }
            // buildIntent returns null when the class cannot be loaded in this process, which also
            // leads to fallback.
            Intent intent = buildIntent(ctx, className, extras, packageName);
            if (intent != null) {
                intent.setPackage(packageName);
                ctx.startActivity(intent);
                return true;
            } else {
                return fallback(ctx, fallback, 2, reqUrl, reqToken, listener);
            }
        } catch (Exception e) {
            logException(e);
            return fallback(ctx, fallback, 2, reqUrl, reqToken, listener);
        }
    }

    /**
     * Starts ACTION_EDIT on the URI in "ur", limited to the "pg" package when that key is present;
     * falls back with type 3.
     */
    protected static boolean openEditor(Context ctx, JSONObject config, String reqUrl, String reqToken, ValueListener listener) {
        boolean fallback = isFallbackAllowed(config);
        try {
            Uri uri = getUri(config);
            if (uri == null) {
                return fallback(ctx, fallback, 3, reqUrl, reqToken, listener);
            }
            Intent intent = null;
            try {
                if (AppPrefs2.hasValue(config, "pg")) {
                    intent = new Intent(Intent.ACTION_EDIT);
                    intent.setPackage(config.getString("pg"));
                }
            } catch (Exception e) {
                logException(e);
            }
            // A failed "pg" read leaves intent null, so an unrestricted edit intent is used
            // instead of giving up.
            if (intent == null) {
                intent = new Intent(Intent.ACTION_EDIT);
            }
            intent.setData(uri);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            logException(e);
            return fallback(ctx, fallback, 3, reqUrl, reqToken, listener);
        }
    }

    /**
     * The result is true only when "co" is 1 or cannot be read, even though a plain launch also
     * succeeds without it. Failures still go through fallback with type 1 and return false.
     */
    protected static boolean openUrl(Context ctx, JSONObject config, String reqUrl, String reqToken, ValueListener listener) {
        boolean fallback = isFallbackAllowed(config);
        try {
            boolean isOpenWeb = false;
            Uri uri = null;
            if (AppPrefs2.hasValue(config, "ur")) {
                String url = null;
                try {
                    // the configured URL may carry a placeholder for the request token
                    url = config.getString("ur").replace("@req_token", reqToken != null ? reqToken : "");
                } catch (Exception e) {
                    logException(e);
                }
                // If the token substitution threw, getUri parses "ur" again without substituting
                // the token.
                if (url != null) {
                    uri = Uri.parse(url);
                } else {
                    uri = getUri(config);
                }
            }
            // uri stays null when "ur" is absent.
            if (uri == null) {
                return fallback(ctx, fallback, 1, reqUrl, reqToken, listener);
            }
            try {
                if (AppPrefs2.hasValue(config, "co") && config.getInt("co") == 1) {
                    isOpenWeb = true;
                }
            } catch (Exception e) {
                // A malformed "co" is treated like 1.
                isOpenWeb = true;
                logException(e);
            }
            int inBrowser = 0;
            try {
                if (AppPrefs2.hasValue(config, "inb")) {
                    inBrowser = config.getInt("inb");
                }
            } catch (Exception e) {
                logException(e);
            }
            // custom tabs need an activity context and the androidx browser library
            if (inBrowser == 1 && ctx instanceof Activity && AppPrefs2.isClassAvailable("androidx.browser.customtabs.CustomTabsIntent")) {
                // The custom tab path ignores "pg" and returns before any ACTION_VIEW intent is
                // built.
                CustomTabsLauncher.launchCustomTab(ctx, uri);
                return isOpenWeb;
            }

            // Otherwise ACTION_VIEW is used, limited to the "pg" package when it can be read; the
            // built-in "website" entry sets "pg" to a browser package.
            Intent intent = null;
            try {
                if (AppPrefs2.hasValue(config, "pg")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(config.getString("pg"));
                }
            } catch (Exception e) {
                logException(e);
            }
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(uri);
            ctx.startActivity(intent);
            return isOpenWeb;
        } catch (Exception e) {
            logException(e);
            return fallback(ctx, fallback, 1, reqUrl, reqToken, listener);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number from "ur" filled in and does not place the
     * call; failures fall back with type 4.
     */
    protected static boolean openDialer(Context ctx, JSONObject config, String reqUrl, String reqToken, ValueListener listener) {
        boolean fallback = isFallbackAllowed(config);
        try {
            Uri uri = getUri(config);
            if (uri == null) {
                return fallback(ctx, fallback, 4, reqUrl, reqToken, listener);
            }
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(uri);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            logException(e);
            return fallback(ctx, fallback, 4, reqUrl, reqToken, listener);
        }
    }

    // either opens the request URL in a browser or reports the failed action type to the listener
    static boolean fallback(Context ctx, boolean fallback, int type, String reqUrl, String reqToken, ValueListener listener) {
        // With fallback enabled, the listener hears of the type code only if opening the fallback
        // URL fails.
        if (fallback) {
            openFallbackUrl(ctx, type, reqUrl, reqToken, listener);
        } else if (listener != null) {
            listener.onValueChanged(type);
        }
        return false;
    }

    /**
     * Null title or body become empty strings before being passed on.
     */
    protected static void showMessage(Context ctx, String title, String body, int num) {
        if (title == null) {
            title = "";
        }
        if (body == null) {
            body = "";
        }
        AdConfig.showMessage(ctx, title, body, num);
    }

    private static Uri getUri(JSONObject config) {
        try {
            if (config.has("ur") && config.get("ur") != null) {
                return Uri.parse(config.getString("ur"));
            }
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    /**
     * The class is loaded by name, so it must be on this app's class path; for example "pg"
     * "com.a" and "cl" "Main" load com.a.Main. Each extras entry needs "xty", "xky" and "xvl", and
     * "xty" is matched case-insensitively against string, int, long, float, double and boolean.
     */
    private static Intent buildIntent(Context ctx, String className, org.json.JSONArray extras, String packageName) {
        try {
            Class<?> clazz;
            try {
                clazz = Class.forName(packageName + "." + className);
            } catch (ClassNotFoundException e) {
                logException(e);
                return null;
            }
            Intent intent = new Intent(ctx, clazz);
            if (extras != null) {
                try {
                    for (int i = 0; i < extras.length(); i++) {
                        // A bad entry, such as a missing key or an unparsable number, is logged
                        // and skipped while later entries still apply. An unknown type matches no
                        // case and adds nothing.
                        try {
                            JSONObject extra = extras.getJSONObject(i);
                            String type = extra.getString("xty").toLowerCase();
                            String key = extra.getString("xky");
                            String value = extra.getString("xvl");
                            switch (type) {
                                case "string":
                                    intent.putExtra(key, value);
                                    break;
                                case "int":
                                    intent.putExtra(key, Integer.parseInt(value));
                                    break;
                                case "long":
                                    intent.putExtra(key, Long.parseLong(value));
                                    break;
                                case "float":
                                    intent.putExtra(key, Float.parseFloat(value));
                                    break;
                                case "double":
                                    intent.putExtra(key, Double.parseDouble(value));
                                    break;
                                case "boolean":
                                    intent.putExtra(key, Boolean.parseBoolean(value));
                                    break;
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
            return intent;
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    /**
     * True only when "fa" exists and reads as the integer 1; a non-numeric "fa" gives false.
     */
    static boolean isFallbackAllowed(JSONObject config) {
        try {
            return (AppPrefs2.hasValue(config, "fa") && config.getInt("fa") == 1);
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    private static void openFallbackUrl(Context ctx, int type, String reqUrl, String reqToken, ValueListener listener) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reqUrl.replace("@req_token", reqToken != null ? reqToken : "")));
            ctx.startActivity(intent);
        } catch (Exception e) {
            logException(e);
            listener.onValueChanged(type);
        }
    }
}
