/*
 * A WebView for a consent form that holds a callback, a Handler and a confirmed flag. Static
 * helpers give other classes access to these, and JavaScript calls are posted to the Handler's
 * thread.
 */
package ir.tapsell.plus;

import android.os.Handler;
import android.webkit.WebView;

public final class ConsentWebView extends WebView {
    private final ConsentFormCallback callback;
    private final Handler handler;
    /**
     * Starts false and becomes true only through markConfirmed; no code here resets it.
     */
    private boolean confirmed = false;

    public ConsentWebView(ConsentFormHost context, Handler handler, ConsentFormCallback callback) {
        super(context);
        this.handler = handler;
        this.callback = callback;
    }

    static ConsentFormCallback getCallback(ConsentWebView view) {
        return view.callback;
    }

    // Always marks the view as confirmed; the flag argument is not used.
    static void markConfirmed(ConsentWebView view, boolean value) {
        view.confirmed = true;
    }

    static boolean isConfirmed(ConsentWebView view) {
        return view.confirmed;
    }

    static boolean isConsentUrl(ConsentWebView view, String url) {
        return url != null && url.startsWith("consent://");
    }

    public final void evaluateJs(String str, String str2) {
        // For example, evaluateJs("cb", "1") builds "cb(1);". The arguments are inserted as given,
        // with no quoting or escaping.
        final String format = String.format("%s(%s);", str, str2);
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                WebViewScripts.evaluate(ConsentWebView.this, format);
            }
        });
    }
}
