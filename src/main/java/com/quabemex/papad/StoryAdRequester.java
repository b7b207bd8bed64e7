/*
 * Posts a story-ad request and returns the parsed JSON response. It returns null when buildParams
 * yields null or when any step throws.
 */
package com.quabemex.papad;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class StoryAdRequester {
    /**
     * The caller's map is changed in place: it gains "pkg" and "en" entries when those values
     * exist, and is then passed to buildParams with type 10.
     */
    public static JSONObject fetchStoryAd(Context context, HashMap data) {

        JSONObject result = null;

        // params
        try {
            String packageName = AppPrefs2.getAppPackageName(context);

            if (packageName != null) {
                data.put("pkg", packageName);
            }

            String encodedPackageName = AppPrefs2.encodePackageName(context);
            if (encodedPackageName != null)
                data.put("en", encodedPackageName);

            HashMap params = PapadLog.buildParams(context, 10, data, false);
            if (params != null) {
                result = NetworkHelper.requestJsonPost("https://api.service.example/v2/story-ad", params);
            }


        } catch (Exception ex) {
            PapadLog.logException(ex);
        }

        return result;
    }
}
