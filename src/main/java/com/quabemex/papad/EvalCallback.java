/*
 * Checks the body text that pollPageContent reads from the page. Content calls onPageReady, while
 * an empty body posts a RetryEvalRunnable after delayMs; attempt travels along, so the poll can
 * stop at maxAttempts.
 */
package com.quabemex.papad;

import android.os.Handler;
import android.webkit.ValueCallback;

final class EvalCallback implements ValueCallback {

    /* ── Fields ────────────────────────────────────────────────────────────── */
    final AdWebView adWebView;
    final int delayMs;
    final int maxAttempts;
    final int attempt;

    EvalCallback (AdWebView adWebView, int delayMs, int maxAttempts, int attempt) {
        this.adWebView     = adWebView;
        this.delayMs       = delayMs;
        this.maxAttempts   = maxAttempts;
        this.attempt = attempt;
    }
    /* ── Callbacks ─────────────────────────────────────────────────────────── */
    public void onEvaluated (String body) {
        // The text has the JSON form of two escaped newlines and any raw line breaks stripped;
        // whatever remains counts as content.
        if (body.trim ().replace ("\"\\n\\n\"", "").replace ("\n", "").replace ("\r", "").equals ("")) {
            // body still empty: check again after the delay
            new Handler ().postDelayed (new RetryEvalRunnable (EvalCallback.this), delayMs);
        } else {
            adWebView.onPageReady ();
        }
    }


    @Override
    public void onReceiveValue (Object o) {
        onEvaluated ((String) o);
    }
}
