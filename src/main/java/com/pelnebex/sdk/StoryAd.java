/*
 * Fetches a story ad: getAd adds package details to the caller's map, passes it through
 * PapadLog.buildParams, and posts the result to BASE_URL plus "/story-ad". It returns the JSON
 * reply, or null when buildParams returns null or any step throws.
 */
package com.pelnebex.sdk;

import android.content.Context;

import com.quabemex.papad.AppPrefs2;
import com.quabemex.papad.NetworkHelper;
import com.quabemex.papad.PapadLog;

import java.util.HashMap;

import org.json.JSONObject;

public class StoryAd {

    public static JSONObject getAd(final Context context,
                                   HashMap<String, String> params) {

        JSONObject response = null;
        try {
            String packageName = AppPrefs2.getAppPackageName(
                    context);
            if ( packageName != null ){
                // The caller's HashMap is changed in place, so its keys remain after the call.
                params.put("pkg" , packageName);
            }
            String installedMarket = AppPrefs2.encodePackageName(
                    context);
            if ( installedMarket != null ){
                params.put("en" , installedMarket);
            }
            // A null result from buildParams skips the request, leaving the response null.
            params = PapadLog.buildParams(
                    context, 10, params, false);
            if ( params != null ) {
                response = NetworkHelper.requestJsonPost(
                        BuildConfig.BASE_URL + "/story-ad",
                        params);
            }
        } catch (Exception error){
            PapadLog.logException(error);
        }
        return response;
    }
}
