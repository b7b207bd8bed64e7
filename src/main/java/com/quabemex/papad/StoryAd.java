/*
 * Requests a story ad: getAd adds the package name and its encoded form to the caller's map,
 * builds request params with ad type 10, and posts them to the story-ad endpoint, returning the
 * JSON response or null.
 */
package com.quabemex.papad;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class StoryAd {
    public static JSONObject getAd(Context _context, HashMap<String, String> params) {
        try {
            String _packageName = AppPrefs2.getAppPackageName(_context);
            if (_packageName != null) {
                params.put("pkg", _packageName);
            }
            String en = AppPrefs2.encodePackageName(_context);

            if (en != null) {
                params.put("en", en);
            }

            // ad type of story ads
            HashMap<String, String> _params = PapadLog.buildParams(_context, 10, params, false);

            // Null params skip the request and fall through to return null.
            if (_params != null) {
                return NetworkHelper.requestJsonPost(BuildConfig.BASE_URL + "/story-ad", _params);
            }
        } catch (Exception error) {
            PapadLog.logException(error);
        }

        return null;
    }
}
