/*
 * Runs the next body check of pollPageContent with the delay, limit and attempt number stored in
 * its EvalCallback.
 */
package com.quabemex.papad;

class RetryEvalRunnable implements Runnable {
    /* ── Fields ────────────────────────────────────────────────────────────── */
    final EvalCallback evalCallback;

    RetryEvalRunnable (EvalCallback c) {
        evalCallback = c;
    }

    @Override
    public void run () {
        evalCallback.adWebView.pollPageContent (evalCallback .delayMs, evalCallback .maxAttempts, evalCallback .attempt);
    }
}
