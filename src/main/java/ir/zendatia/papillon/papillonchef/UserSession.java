/*
 * Static helpers over the "uPref" shared preferences that hold the profile and three token values:
 * "spat" (access), "sprt" (refresh) and a legacy "token". getValidAccessToken chooses a path from
 * these values: it refreshes the access token when a refresh token exists, otherwise it makes a
 * one-time migration from the legacy token, and it calls logout when no usable token is left or
 * the server answers 400. logout starts a background request with the current hid and refresh
 * token, then erases the stored keys, local databases and user ids. Missing string values come
 * back as "-1", except the email, mobile and username getters, which return null.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.story.view.StoriesDB;

import ir.tapsell.plus.LocalDatabase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Patterns;

import com.quabemex.papad.AdLauncher;

import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.AuthTokenManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Stores the signed-in user's profile and session tokens in shared preferences
 * and refreshes or revokes them against the auth API.
 */
public abstract class UserSession {

    public static void setPicUrl(Context context, String picUrl) {
        SharedPreferences.Editor editor = context.getSharedPreferences("uPref", 0).edit();
        editor.putString("pic_url", picUrl);
        editor.apply();
    }

    public static void setUsername(Context context, String v) {
        SharedPreferences.Editor editor = context.getSharedPreferences("uPref", 0).edit();
        editor.putString("username", v);
        editor.apply();
    }

    /**
     * Returns "-1" when no access token is stored; the callers in this class treat "-1" as absent.
     */
    public static String getAccessToken(Context context) {
        return context.getSharedPreferences("uPref", 0).getString("spat", "-1");
    }

    public static String getBio(Context context) {
        return context.getSharedPreferences("uPref", 0).getString("bio", "");
    }

    public static String getColor(Context context) {
        return context.getSharedPreferences("uPref", 0).getString("color", "c44d47");
    }

    public static String getName(Context context) {
        // Falls back to a fixed default display name, which is what callers get after logout
        // removes "name".
        return context.getSharedPreferences("uPref", 0).getString("name", "کاربر مهمان");
    }

    public static String getHid(Context context) {
        return context.getSharedPreferences("uPref", 0).getString("hid", "-1");
    }

    public static String getEmail(Context context) {
        // Null when missing, and also when setEmail or saveLogin received the literal string
        // "null".
        return context.getSharedPreferences("uPref", 0).getString("email", null);
    }

    public static String getMobile(Context context) {
        return context.getSharedPreferences("uPref", 0).getString("mobile", null);
    }

    public static String getPicUrl(Context context) {
        return context.getSharedPreferences("uPref", 0).getString("pic_url", "-1");
    }

    public static String getRefreshToken(Context context) {
        return context.getSharedPreferences("uPref", 0).getString("sprt", "-1");
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences("uPref", 0).getString("token", "-1");
    }

    public static String getUsername(Context context) {
        return context.getSharedPreferences("uPref", 0).getString("username", null);
    }

    /**
     * Whole-string match against Android's EMAIL_ADDRESS pattern; a null email throws from
     * matcher.
     */
    public static boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences("uPref", 0).getBoolean("isLoggedIn", false);
    }

    /**
     * The server call is only attempted when online, and local data is cleared whether or not it
     * succeeds.
     */
    public static void logout(Context context) {
        try {
            if (NetworkUtils.isOnline(context)) {
                // hid and the refresh token are read here and captured by the background task, so
                // clearing the preferences below does not change what it sends.
                sendLogoutRequest(context, getHid(context), getRefreshToken(context));
            }
        } catch (Exception e) {
            // If recording the first exception also throws, the method returns early and the
            // stored session stays in place.
            try {
                Logger.recordException(e);
            } catch (Exception ex) {
                Logger.recordException(ex);
                return;
            }
        }
        try {
            // apply() writes asynchronously, but the in-memory preferences change at once, so
            // isLoggedIn reads false immediately after this.
            context.getSharedPreferences("uPref", 0).edit()
                .remove("isLoggedIn")
                .remove("name")
                .remove("username")
                .remove("email")
                .remove("mobile")
                .remove("hid")
                .remove("token")
                .remove("pic_url")
                .remove("bio")
                .remove("color")
                .remove("i")
                .remove("spat")
                .remove("sprt")
                .apply();
            // After the preferences, clears the story cache and the stories database and resets
            // the user id for the ad launcher and the logger. It then empties the followings, the
            // three like tables and the caches, each through its own LocalDatabase opened and
            // closed. An exception stops the remaining steps, but the keys removed above stay
            // removed.
            StoryUtils.getCachePrefs(context).edit().clear().apply();
            StoriesDB db = new StoriesDB(context);
            db.deleteAll();
            db.close();
            AdLauncher.setUserId(context, null);
            Logger.setUserId("");
            LocalDatabase nDb = new LocalDatabase(context);
            nDb.clearFollowings();
            nDb.close();
            LocalDatabase cDb = new LocalDatabase(context);
            cDb.removeAll(LocalDatabase.LIKE_RECIPE);
            cDb.close();
            LocalDatabase dDb = new LocalDatabase(context);
            dDb.removeAll(LocalDatabase.LIKE_PICTURE);
            dDb.close();
            LocalDatabase hDb = new LocalDatabase(context);
            hDb.removeAll(LocalDatabase.LIKE_ARTICLE);
            hDb.close();
            LocalDatabase sDb = new LocalDatabase(context);
            sDb.removeAllCaches();
            sDb.close();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Always returns true. Mobile and email given as the literal "null" are stored as null, so
     * getMobile and getEmail return null for them.
     */
    public static boolean saveLogin(Activity activity, String spat, String sprt,
                                    String name, String username, String mobile,
                                    String email, String hid, String piurl, String color) {
        SharedPreferences settings = activity.getSharedPreferences("uPref", 0);
        SharedPreferences.Editor editor = settings.edit();
        String inputMobile = mobile;
        if (inputMobile != null && inputMobile.equals("null")) {
            inputMobile = null;
        }
        String inputEmail = email;
        if (inputEmail != null && inputEmail.equals("null")) {
            inputEmail = null;
        }
        editor.putBoolean("isLoggedIn", true);
        editor.putString("name", name);
        editor.putString("username", username);
        editor.putString("mobile", inputMobile);
        editor.putString("email", inputEmail);
        editor.putString("hid", hid);
        editor.putString("spat", spat);
        editor.putString("sprt", sprt);
        editor.putString("pic_url", piurl);
        editor.putString("color", color);
        // commit() writes synchronously, so the session is on disk before the ad launcher and
        // logger receive the new hid.
        editor.commit();
        AdLauncher.setUserId(activity, hid);
        Logger.setUserId(hid);
        return true;
    }

    @SuppressLint("StaticFieldLeak")
    static void sendLogoutRequest(final Context context, final String hid, final String token) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String url = "https://api.cookapp.example/v1/auth/logout";
                    HashMap<String, String> fields = new HashMap<>();
                    fields.put("hid", hid);
                    fields.put("refresh_token", token);
                    AuthTokenManager.addDeviceInfo(fields);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("vcode", "353");
                    // The api-key and g-token headers are added only when AuthTokenManager returns
                    // something other than "-1".
                    String api_key = AuthTokenManager.getApiKey(context);
                    if (!api_key.equals("-1")) {
                        headers.put("api-key", api_key);
                    }
                    String g_token = AuthTokenManager.getGuestToken(context);
                    if (!g_token.equals("-1")) {
                        headers.put("g-token", g_token);
                    }
                    // Failures here, including a null response, are only logged, and the caller's
                    // local logout goes ahead either way.
                    Response<ResponseBody> response = HttpHelper.executePost(context, url, fields, headers);
                    if (response != null) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                String responseString = body.string();
                                Logger.logResponse(responseString, "response");
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // The code is read only to check that the body is JSON with a
                                    // "code" field; its value is not used.
                                    jsonObject.getInt("code");
                                } catch (Exception ex) {
                                    Logger.recordExceptionWithKey(ex, url);
                                }
                            }
                        } else {
                            ResponseBody errorBody = response.errorBody();
                            if (errorBody != null && NetworkUtils.isOnline(context)) {
                                AppUtils.logToCrashlyticsWithException(
                                    "NETWORK_POST", url, errorBody.string());
                            }
                        }
                    }
                    return null;
                } catch (Exception e) {
                    Logger.recordException(e);
                    return null;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Trades the legacy hid and "token" pair for a refresh and access token pair. On a JSON code
     * of 200 it stores both and returns the access token; every other outcome returns null, and an
     * HTTP 400 while online also logs the user out.
     */
    private static String migrateSession(Context context) {
        try {
            String url = "https://api.cookapp.example/v1/auth/migrate";
            HashMap<String, String> fields = new HashMap<>();
            fields.put("hid", getHid(context));
            fields.put("token", getToken(context));
            AuthTokenManager.addDeviceInfo(fields);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("vcode", "353");
            String api_key = AuthTokenManager.getApiKey(context);
            if (!api_key.equals("-1")) {
                headers.put("api-key", api_key);
            }
            String g_token = AuthTokenManager.getGuestToken(context);
            if (!g_token.equals("-1")) {
                headers.put("g-token", g_token);
            }
            Response<ResponseBody> response = HttpHelper.executePost(context, url, fields, headers);
            if (response != null) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String responseString = body.string();
                        Logger.logResponse(responseString, "response");
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // saveTokens takes the refresh token before the access token, matching
                            // the order of these arguments.
                            if (jsonObject.getInt("code") == 200) {
                                String refresh_token = jsonObject.getString("refresh_token");
                                String access_token = jsonObject.getString("access_token");
                                saveTokens(context, refresh_token, access_token);
                                return access_token;
                            }
                        } catch (Exception ex) {
                            Logger.recordExceptionWithKey(ex, url);
                        }
                    }
                } else if (response.code() == 400 && NetworkUtils.isOnline(context)) {
                    UserSession.logout(context);
                } else {
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null && NetworkUtils.isOnline(context)) {
                        AppUtils.logToCrashlyticsWithException(
                            "NETWORK_POST", url, errorBody.string());
                    }
                }
            }
            return null;
        } catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
    }

    /**
     * Writes both tokens with commit(), so they are on disk when this returns.
     */
    public static void saveTokens(Context context, String sprt, String spat) {
        SharedPreferences.Editor editor = context.getSharedPreferences("uPref", 0).edit();
        editor.putString("sprt", sprt);
        editor.putString("spat", spat);
        editor.commit();
    }

    /**
     * Copies the legacy "uid" into "hid" and, if a picture was uploaded, builds pic_url from uid
     * and piccounter, e.g. uid 42 and counter 3 give a path ending in 42.jpg?3. A missing uid
     * writes "-1". Returns false only when an exception is thrown.
     */
    static boolean syncUserIdentity(Context context) {
        SharedPreferences sp = context.getSharedPreferences("uPref", 0);
        SharedPreferences.Editor editor = sp.edit();
        try {
            if (sp.getBoolean("isUserPicUploaded", false)) {
                String piurl = "http://cdn.cookapp.example/app/upics/" +
                    sp.getString("uid", "-1") + ".jpg?" +
                    sp.getInt("piccounter", 0);
                editor.putString("pic_url", piurl);
            }
            editor.putString("hid", sp.getString("uid", "-1"));
            editor.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Blocks on network POSTs. Returns null when logged out, when no token works, or on any error,
     * and otherwise a usable access token.
     */
    public static String getValidAccessToken(Context context) {
        try {
            if (!isLoggedIn(context)) {
                return null;
            }
            // No refresh token: with no legacy token either there is nothing to exchange, so the
            // user is logged out.
            if (getRefreshToken(context).equals("-1")) {
                if (getToken(context).equals("-1")) {
                    logout(context);
                    return null;
                } else {
                    SharedPreferences sp = context.getSharedPreferences("uPref", 0);
                    // This flag is set after a successful migration. If it is set while sprt is
                    // still "-1", migration is not tried again and the user is logged out instead.
                    if (sp.getBoolean("sp_u_ioammtno", false)) {
                        logout(context);
                        return null;
                    } else {
                        // The flag is set only when migration returned a token, so a failed
                        // attempt can be retried on a later call.
                        String access_token = migrateSession(context);
                        if (access_token != null) {
                            sp.edit().putBoolean("sp_u_ioammtno", true).commit();
                        }
                        return access_token;
                    }
                }
            } else {
                // Sends hid and the stored refresh token; only the access token comes back and is
                // stored, so sprt stays as it was.
                String url = "https://api.cookapp.example/v1/auth/refresh-token";
                HashMap<String, String> fields = new HashMap<>();
                fields.put("hid", getHid(context));
                fields.put("refresh_token", getRefreshToken(context));
                AuthTokenManager.addDeviceInfo(fields);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("vcode", "353");
                String api_key = AuthTokenManager.getApiKey(context);
                if (!api_key.equals("-1")) {
                    headers.put("api-key", api_key);
                }
                String g_token = AuthTokenManager.getGuestToken(context);
                if (!g_token.equals("-1")) {
                    headers.put("g-token", g_token);
                }
                Response<ResponseBody> response = HttpHelper.executePost(context, url, fields, headers);
                if (response != null) {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            String responseString = body.string();
                            Logger.logResponse(responseString, "response");
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                if (jsonObject.getInt("code") == 200) {
                                    String access_token = jsonObject.getString("access_token");
                                    setAccessToken(context, access_token);
                                    return access_token;
                                }
                            } catch (Exception ex) {
                                Logger.recordExceptionWithKey(ex, url);
                            }
                        }
                    } else if (response.code() == 400 && NetworkUtils.isOnline(context)) {
                        UserSession.logout(context);
                    } else {
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null && NetworkUtils.isOnline(context)) {
                            AppUtils.logToCrashlyticsWithException(
                                "NETWORK_POST", url, errorBody.string());
                        }
                    }
                }
                return null;
            }
        } catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
    }

    /**
     * Uses commit(), so the refreshed token is on disk before getValidAccessToken returns it.
     */
    public static void setAccessToken(Context context, String access_token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("uPref", 0).edit();
        editor.putString("spat", access_token);
        editor.commit();
    }

    public static void setBio(Context context, String v) {
        SharedPreferences.Editor editor = context.getSharedPreferences("uPref", 0).edit();
        editor.putString("bio", v);
        editor.apply();
    }

    public static void setColor(Context context, String v) {
        SharedPreferences.Editor editor = context.getSharedPreferences("uPref", 0).edit();
        editor.putString("color", v);
        editor.apply();
    }

    /**
     * v must not be null, because equals is called on it; the literal "null" is stored as null,
     * the same as in setMobile.
     */
    public static void setEmail(Context context, String v) {
        SharedPreferences.Editor editor = context.getSharedPreferences("uPref", 0).edit();
        editor.putString("email", !v.equals("null") ? v : null);
        editor.apply();
    }

    public static void setMobile(Context context, String v) {
        SharedPreferences.Editor editor = context.getSharedPreferences("uPref", 0).edit();
        editor.putString("mobile", !v.equals("null") ? v : null);
        editor.apply();
    }

    public static void setName(Context context, String v) {
        SharedPreferences.Editor editor = context.getSharedPreferences("uPref", 0).edit();
        editor.putString("name", v);
        editor.apply();
    }

}
