/*
 * Turns on JavaScript in the WebView's settings when it is off, then hands the view to the base
 * class's attach.
 */
package ir.tapsell.plus;

import android.webkit.WebView;

public final class WebViewSetup extends WebViewBase {
    public WebViewSetup(WebView webView) {
        if (!webView.getSettings().getJavaScriptEnabled()) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        attach(webView);
    }
}
