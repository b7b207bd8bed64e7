/*
 * Returns a user agent string only when AdFilter allows "ua". A WebView passed in supplies its own
 * settings string; with no WebView, the "http.agent" system property is used. A denial or any
 * exception gives null.
 */
package com.quabemex.papad;

import android.content.Context;
import android.webkit.WebView;

abstract class UserAgentHelper {
    static String getUserAgent(Context context, WebView webView) {
        try {
            boolean permitted = AdFilter.isAllowed(context, "ua");
            if (!permitted)
                return null;

            // DeviceRegistrar passes a null WebView, so registration always uses the system
            // property.
            if (webView != null)
                return webView.getSettings().getUserAgentString();
            else
                return System.getProperty("http.agent");
        } catch (Exception ex) {
            PapadLog.logException(ex);
            return null;
        }
    }
}
