/*
 * A Runnable that asks a WebView for its page's body text through JavaScript. The answer is passed
 * to a JavascriptResultCallback built in the constructor. If JavaScript is disabled, nothing is
 * evaluated and the callback is never called. If evaluateJavascript throws, the callback gets an
 * empty string.
 */
package ir.tapsell.plus;

import android.webkit.ValueCallback;
import android.webkit.WebView;

final class WebViewTextExtractor implements Runnable {
    final WebViewScanner owner;
    final ContentListener listener;
    final WebView webView;
    final boolean includeText;
    final ValueCallback jsCallback;

    WebViewTextExtractor(WebViewScanner scanner, ContentListener contentListener, WebView webView, boolean z) {
        this.owner = scanner;
        this.listener = contentListener;
        this.webView = webView;
        this.includeText = z;
        this.jsCallback = new JavascriptResultCallback(this, contentListener, webView, z);
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.webView.getSettings().getJavaScriptEnabled()) {
            try {
                // The script returns an object with a single text field. WebView delivers the
                // result to the callback serialized as a JSON string.
                this.webView.evaluateJavascript("(function() { return  {text:document.body.innerText}})();", this.jsCallback);
            } catch (Throwable unused) {
                this.jsCallback.onReceiveValue("");
            }
        }
    }
}
