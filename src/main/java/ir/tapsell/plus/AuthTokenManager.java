/*
 * Keeps three credentials in the private "uPref" preferences file, under the keys spk_ait, spk_ak
 * and spk_gt. It fetches fresh values for them by POSTing device info to three auth endpoints.
 * Each fetch builds its parameters with addDeviceInfo and adds vcode, api-key and access-token
 * headers, skipping any credential still at the "-1" sentinel. It parses a JSON body whose own
 * "code" must be 200, then stores the new values through the setters. refreshGuestToken depends on
 * fetchNewAiToken: it calls it when no AI token is stored, or when the server rejects the stored
 * one with HTTP 400.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.BazaarHelper;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public abstract class AuthTokenManager {

    /**
     * Writes five device fields into the caller's map in place, replacing any earlier values under
     * the same keys; callers add their own keys under other names, so nothing of theirs is lost.
     */
    public static void addDeviceInfo(HashMap<String, String> params) {
        params.put("sdk_version", "" + Build.VERSION.SDK_INT);
        params.put("android_version", Build.VERSION.RELEASE);
        params.put("market", "" + BazaarHelper.MODE_VIEW);
        params.put("device_model", Build.MODEL);
        params.put("device_manufacturer", Build.MANUFACTURER);
    }

    /**
     * Returns "-1" when the key has never been written, and every caller treats that sentinel as
     * "no AI token yet".
     */
    public static String getAiToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "uPref", Context.MODE_PRIVATE
        );
        return prefs.getString("spk_ait", "-1");
    }

    public static String getApiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "uPref", Context.MODE_PRIVATE
        );
        return prefs.getString("spk_ak", "-1");
    }

    public static String getGuestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "uPref", Context.MODE_PRIVATE
        );
        return prefs.getString("spk_gt", "-1");
    }

    /**
     * Returns the newly issued guest token, not the AI token, and saves both; it returns null when
     * the response is missing, unsuccessful, unparsable or carries a code other than 200.
     */
    public static String fetchNewAiToken(Context context) {
        String result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            addDeviceInfo(params);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("vcode", "353");
            String apiKey = getApiKey(context);
            // Leaves the header out entirely while no key is stored, rather than sending the "-1"
            // sentinel.
            if (!apiKey.equals("-1")) {
                headers.put("api-key", apiKey);
            }
            String accessToken = UserSession.getAccessToken(context);
            if (!accessToken.equals("-1")) {
                headers.put("access-token", accessToken);
            }
            String url = "https://api.app.example/v1/auth/new-ai";
            Response<ResponseBody> res = HttpHelper.executePost(context, url, params, headers);
            if (res != null) {
                if (res.isSuccessful()) {
                    ResponseBody body = res.body();
                    if (body != null) {
                        String response = body.string();
                        Logger.logResponse(response, "response");
                        try {
                            JSONObject json = new JSONObject(response);
                            // Success depends on the JSON "code" field, so an HTTP 2xx response
                            // whose body code is 400 still falls through and returns null.
                            if (json.getInt("code") == 200) {
                                String aiToken = json.getString("ai_token");
                                // The AI token is saved before g_token is read, so a body without
                                // g_token leaves a new AI token stored beside the old guest token,
                                // and the inner catch makes the method return null.
                                setAiToken(context, aiToken);
                                String gToken = json.getString("g_token");
                                setGuestToken(context, gToken);
                                return gToken;
                            }
                        } catch (Exception e) {
                            Logger.recordExceptionWithKey(e, url);
                        }
                    }
                } else {
                    ResponseBody body = res.errorBody();
                    // The error body is only read and reported while the device is online, so
                    // offline failures produce no report.
                    if (body != null && NetworkUtils.isOnline(context)) {
                        AppUtils.logToCrashlyticsWithException("NETWORK_POST", url, body.string());
                    }
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
        // Still null here, because the only success path returns from inside the try.
        return result;
    }

    /**
     * Unlike the other two fetches, this request carries no api-key header, only vcode and the
     * optional access token.
     */
    public static String refreshApiKey(Context context) {
        String result = null;
        try {
            HashMap<String, String> params = new HashMap<>();
            addDeviceInfo(params);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("vcode", "353");
            String accessToken = UserSession.getAccessToken(context);
            if (!accessToken.equals("-1")) {
                headers.put("access-token", accessToken);
            }
            String url = "https://api.app.example/v1/auth/refresh-api-key";
            Response<ResponseBody> res = HttpHelper.executePost(context, url, params, headers);
            if (res != null) {
                if (res.isSuccessful()) {
                    ResponseBody body = res.body();
                    if (body != null) {
                        String response = body.string();
                        Logger.logResponse(response, "response");
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("code") == 200) {
                                String apiKey = json.getString("api_key");
                                // The key is stored and returned in its remapped form, so
                                // getApiKey and the api-key headers use the substituted string,
                                // not the raw server value.
                                apiKey = remapCharacters(apiKey);
                                setApiKey(context, apiKey);
                                result = apiKey;
                            }
                        } catch (Exception e) {
                            Logger.recordExceptionWithKey(e, url);
                        }
                    }
                } else {
                    ResponseBody body = res.errorBody();
                    if (body != null && NetworkUtils.isOnline(context)) {
                        AppUtils.logToCrashlyticsWithException("NETWORK_POST", url, body.string());
                    }
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
        return result;
    }

    /**
     * Exchanges the stored AI token for a new guest token, or obtains both afresh when the AI
     * token is unusable.
     */
    public static String refreshGuestToken(Context context) {
        String result = null;
        try {
            String aiToken = getAiToken(context);
            // With no AI token stored, this delegates fully and returns whatever fetchNewAiToken
            // returns, including null.
            if (aiToken.equals("-1")) {
                return fetchNewAiToken(context);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("ai_token", aiToken);
            addDeviceInfo(params);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("vcode", "353");
            String apiKey = getApiKey(context);
            if (!apiKey.equals("-1")) {
                headers.put("api-key", apiKey);
            }
            String accessToken = UserSession.getAccessToken(context);
            if (!accessToken.equals("-1")) {
                headers.put("access-token", accessToken);
            }
            String url = "https://api.app.example/v1/auth/refresh-guest-token";
            Response<ResponseBody> res = HttpHelper.executePost(context, url, params, headers);
            if (res != null) {
                if (res.isSuccessful()) {
                    ResponseBody body = res.body();
                    if (body != null) {
                        String response = body.string();
                        Logger.logResponse(response, "response");
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("code") == 200) {
                                String gToken = json.getString("g_token");
                                setGuestToken(context, gToken);
                                result = gToken;
                            }
                        } catch (Exception e) {
                            Logger.recordExceptionWithKey(e, url);
                        }
                    }
                } else {
                    // An HTTP 400 while online is taken as a rejected AI token, so this starts
                    // over with a new one; offline, it falls through and returns null.
                    if (res.code() == 400 && NetworkUtils.isOnline(context)) {
                        return fetchNewAiToken(context);
                    }
                    ResponseBody body = res.errorBody();
                    if (body != null && NetworkUtils.isOnline(context)) {
                        AppUtils.logToCrashlyticsWithException("NETWORK_POST", url, body.string());
                    }
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
        return result;
    }

    /**
     * commit() writes synchronously, and its boolean result is ignored, so a failed write is not
     * noticed here.
     */
    public static void setAiToken(Context context, String aiToken) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "uPref", Context.MODE_PRIVATE
        ).edit();
        editor.putString("spk_ait", aiToken);
        editor.commit();
    }

    public static void setApiKey(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "uPref", Context.MODE_PRIVATE
        ).edit();
        editor.putString("spk_ak", token);
        editor.commit();
    }

    public static void setGuestToken(Context context, String guestToken) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "uPref", Context.MODE_PRIVATE
        ).edit();
        editor.putString("spk_gt", guestToken);
        editor.commit();
    }

    // Substitutes each character found in the first alphabet with the one at the same index in the second
    private static String remapCharacters(String input) {
        // x and y must stay the same length and aligned, since a character's index in x selects
        // its output from y.
        String x = "LCbrJ2U4ImnEAYlvFBTWd9qGgDXkzuxRQV3aKt5_s0pMZySH6hw1iOofPe7c8Nj";
        String y = "51YeV_sidbBZuGajJq38WrTzHSvpLOgDANmnQ0MwkPctE6XyCRlxFU724IKhfo9";
        // The output always has the input's length, because each character maps to exactly one
        // character.
        char[] result = new char[input.length()];
        for (int i = 0; i < input.length(); i++) {
            char currentChar = input.charAt(i);
            int index = x.indexOf(currentChar);
            if (index != -1) {
                result[i] = y.charAt(index);
            } else {
                // Characters not in x, such as '-' or '.', are copied through unchanged, so "a-b"
                // keeps its hyphen in place.
                result[i] = currentChar;
            }
        }
        return new String(result);
    }

}
