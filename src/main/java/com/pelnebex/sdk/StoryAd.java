package com.pelnebex.sdk;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class StoryAd {

    /**
     * Adds keys to params, so it must be a non-null, writable map. Returns null on any failure or
     * when no request is made.
     */
    public static JSONObject getAd(final Context context,
                                   HashMap<String, String> params) {

        JSONObject response = null;
        try {
            String packageName = SettingsStore.getPackageName(
                    context);
            if ( packageName != null ){
                params.put("pkg" , packageName);
            }
            String installedMarket = SettingsStore.getInstalledMarket(
                    context);
            if ( installedMarket != null ){
                params.put("en" , installedMarket);
            }
            params = ErrorLogger.buildRequestParams(
                    context, 10, params, false);
            // A null result from buildRequestParams skips the request.
            if ( params != null ) {
                response = HttpRequester.request(
                        BuildConfig.BASE_URL + "/story-ad",
                        params);
            }
        } catch (Exception error){
            ErrorLogger.log(error);
        }
        return response;
    }
}
