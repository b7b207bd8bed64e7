/*
 * Runnable that takes the WebView from a WebViewHost when constructed, so its destroy can be
 * posted to run later.
 */
package ir.tapsell.plus;

import android.webkit.WebView;

final class WebViewDestroyer implements Runnable {
    final WebViewHost host;
    private final WebView webView;

    WebViewDestroyer(WebViewHost host) {
        this.host = host;
        this.webView = WebViewHost.getWebView(host);
    }

    @Override
    public final void run() {
        this.webView.destroy();
    }
}
