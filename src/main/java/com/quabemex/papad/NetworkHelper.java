/*
 * Sends form requests through the ApiService built from RetrofitClient and returns the reply body
 * either parsed as a JSONObject or as raw text. Each call runs synchronously with execute(), so it
 * blocks the calling thread until the reply arrives. Any exception, from the network, a missing
 * body or unparsable JSON, is logged through PapadLog and turns into a null result, so callers
 * must check for null.
 */
package com.quabemex.papad;

import java.util.HashMap;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class NetworkHelper {

    /**
     * Builds only the text that requestJson logs, not the URL that is sent. For example,
     * {"a":"1","b":"2"} on "u" gives "u?a=1&b=2" (pairs in HashMap iteration order), and substring
     * cuts the trailing "&". Null or empty params return url as it is.
     */
    private static String appendQueryParams(String url, HashMap params) {
        String finalUrl = url;
        if (params != null && params.size() > 0) {
            StringBuilder b = new StringBuilder(url);
            b.append("?");
            for (String k : (Set<String>) params.keySet()) {
                b.append(k).append("=").append((String) params.get(k)).append("&");
            }
            String full = b.toString();
            finalUrl = full.substring(0, full.length() - 1);
            return finalUrl;
        }
        return finalUrl;
    }

    static JSONObject requestJson(String url, HashMap paras) {
        JSONObject jsonObject = null;
        try {
            ApiService api = RetrofitClient.getRetrofit().create(ApiService.class);
            Call<ResponseBody> call;

            // without parameters only the plain url is requested
            if (paras != null) {
                // An empty but non-null map still takes this form branch.
                call = api.patchForm(url, paras);
            } else {
                call = api.patchUrl(url);
            }

            Response<ResponseBody> response = call.execute();
            // Retrofit gives a null body for a non-2xx reply; the NullPointerException then lands
            // in the catch and null is returned.
            String res = response.body().string();

            PapadLog.logTaggedError("gtur", appendQueryParams(url, paras));
            PapadLog.logVerbose("res", res);

            jsonObject = new JSONObject(res);

        } catch (Exception e) {
            PapadLog.logException(e);
        }
        return jsonObject;
    }

    public static JSONObject requestJsonPost(String url, HashMap params) {
        JSONObject jsonObject = null;
        try {
            ApiService api = RetrofitClient.getRetrofit().create(ApiService.class);

            Call<ResponseBody> call = api.postForm(url, params);
            Response<ResponseBody> response = call.execute();
            String res = response.body().string();

            PapadLog.logTaggedError("ptur", url);
            PapadLog.logVerbose("res", res);

            jsonObject = new JSONObject(res);

        } catch (Exception e) {
            PapadLog.logException(e);
        }
        return jsonObject;
    }

    /**
     * Sends the same POST as requestJsonPost, but returns the body without JSON parsing.
     */
    static String requestString(String url, HashMap params) {
        String res = null;
        try {
            ApiService api = RetrofitClient.getRetrofit().create(ApiService.class);
            Call<ResponseBody> call = api.postForm(url, params);
            Response<ResponseBody> response = call.execute();
            res = response.body().string();

            PapadLog.logTaggedError("ptur", url);
            PapadLog.logVerbose("res", res);
        } catch (Exception e) {
            PapadLog.logException(e);
        }
        return res;
    }

}
