/*
 * Hosts one AdWebView in a centered LinearLayout. attachContent links the view to the dialog,
 * applies "cn" as cancelability and builds the layout after a 50 ms delay. With releaseOnDismiss,
 * dismissing notifies the InterstitialAdListener and destroys the web view.
 */
package com.quabemex.papad;

import static com.quabemex.papad.PapadLog.logException;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;


public abstract class BaseAdDialog extends Dialog {
    AdWebView webView;
    protected LinearLayout container;
    private InterstitialAdListener adListener;
    private Activity activity;
    /**
     * Mirrors the value given to setCancelable so onBackPressed can check it.
     */
    private boolean cancelable = true;

    BaseAdDialog(Activity activity, int theme, boolean releaseOnDismiss) {
        super(activity, theme);
        this.activity = activity;
        if (releaseOnDismiss) {
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface dialog) {
                    releaseWebView();
                }
            });
        }
    }

    /**
     * Needs container, which exists only after attachContent's delayed step has run.
     */
    private void releaseWebView() {
        try {
            if (webView != null && container != null) {
                webView.setTag(null);
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                webView.clearHistory();
                webView.removeAllViews();
                container.removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public void attachContent(AdWebView content) {
        webView = content;
        webView.setDialog(this);
        // "cn" 1 makes the dialog cancelable and any other integer does not; an unreadable value
        // makes it cancelable; an absent key keeps the default true.
        if (webView.hasKey(webView.getConfig(), "cn")) {
            try {
                setCancelable(webView.getConfig().getInt("cn") == 1);
            } catch (Exception e) {
                setCancelable(true);
                logException(e);
            }
        }
        // new Handler() binds to the calling thread's looper, so attachContent must run on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    container = new LinearLayout(activity);
                    container.setGravity(Gravity.CENTER);
                    container.addView(webView);
                    setContentView(container);
                } catch (Exception e) {
                    logException(e);
                    dismiss();
                }
            }
        }, 50L);
    }

    public void setAdListener(InterstitialAdListener listener) {
        adListener = listener;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void onBackPressed() {
        // When cancelable, dismiss also runs after the default back handling.
        super.onBackPressed();
        if (cancelable)
            dismiss();
    }
}
