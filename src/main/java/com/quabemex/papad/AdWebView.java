/*
 * Shows one ad inside a WebView. A load asks AdConfig for a configuration, built with parameters
 * from buildRequestParams, and setAdConfig takes the JSON reply. Its "result" object becomes
 * config, which sets the type, focus, page URL or HTML, size and click actions. Page finish,
 * optionally after polling the body through EvalCallback, leads to onPageReady, which sizes and
 * shows the view and tells the AdListener. Clicked URLs are intercepted and mapped through the
 * "oc" actions to ActionLauncher, height animations, refresh commands or a type 300 child
 * AdWebView in an AnimatedAdDialog. Types 1, 3 and 4 reload on a timer or on reconnection and
 * retry after failures, while types 2 and 300 dismiss their dialog instead.
 */
package com.quabemex.papad;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;


import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView that loads an ad from a JSON configuration, sizes and shows it,
 * handles clicks inside the ad and reloads it for the auto-reload ad types (1, 3, 4).
 */
public class AdWebView extends WebView {

    /**
     * Counts retries scheduled after failures. It is compared with the "rtav" preference (default
     * 3) before each scheduleRetry and reset to 0 once a page is ready.
     */
    private int reloadAttempts;
    private String adUnitId;
    /**
     * Counts waits for layout params in retryLayout. After 50 waits of 200 ms, about 10 seconds,
     * the load fails with code 150; it goes back to 0 as soon as params exist.
     */
    private int loadRetryCount;
    /**
     * Gate for the connectivity receiver: a reported connection starts loadAdContent only while
     * this is true. configureWebView and onVisibilityChanged set it, and cancelAutoReload clears
     * it.
     */
    private boolean reloadPending;
    /**
     * At most one receiver is registered at a time, and a non-null value is what makes
     * isLoadPending return true.
     */
    private ConnectivityReceiver networkReceiver;
    /**
     * Dialog holding this ad for types 2 and 300; it is given through setDialog and dismissed and
     * cleared by dismissDialog.
     */
    private BaseAdDialog dialog;
    /**
     * Child ad of type 300 opened by click action 10. It is non-null while the child loads or its
     * dialog is open, and is cleared by its failure callbacks and by the dialog's cancel and
     * dismiss listeners.
     */
    private AdWebView interstitialAd;
    /**
     * Pending reload for auto-reload types, replaced on every load so that an earlier posted
     * instance can be cancelled.
     */
    private ReloadRunnable reloadTask;
    /**
     * Current configuration: an empty object after configureWebView, then the "result" object of
     * the reply given to setAdConfig; nearly every lookup goes through hasKey first.
     */
    private JSONObject config;
    private int adType;
    /**
     * True from onPageReady until the next loadAdContent, and reported by isLoaded.
     */
    private boolean hasLoaded;
    /**
     * Also stops applyPageConfig from loading an http URL again over a page that has already
     * finished.
     */
    private boolean pageLoaded;
    private AdListener listener;
    private String adUserId;
    /**
     * Extra request parameters, read by buildRequestParams only for type 3 (screenInfo) and type 2
     * (networkInfo).
     */
    private ExpandableAdConfig screenInfo;
    private InterstitialAdConfig networkInfo;

    /**
     * Only a Context constructor exists, so the view is built in code; inflating from an XML
     * layout needs a constructor that also takes an AttributeSet.
     */
    public AdWebView(Context context) {
        super(context);
        initView(context);
    }

    // ── Private inner classes ────────────────────────────────────────────

    private class ReloadRunnable implements Runnable {

        /**
         * Each reload is posted on a fresh Handler that is not kept, so the post cannot be
         * removed; setting this flag turns an already posted run into a no-op instead.
         */
        private boolean cancelled = false;

        private void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                loadAdContent();
            }
        }
    }

    // ── Initialization ──────────────────────────────────────────────────────────

    private void initView(Context context) {
        // Called only from the constructor, where adType is still 0 and no listener is set, so any
        // handleLoadFailure here only hides the view and cleans up receiver state.
        try {
            // Kept GONE until a page is ready; showWithDelay is the only place that makes the view
            // visible.
            setVisibility(GONE);
            applyFocusable();

            // When initialization is not allowed, the view stays GONE with no WebViewClient, and
            // nothing here starts a load.
            if (!AdConfig.isInitAllowed(context)) {
                return;
            }

            hasLoaded = false;
            reloadAttempts = 0;
            loadRetryCount = 0;

            setWebChromeClient(new WebChromeClient());

            if (configureWebView()) {
                setupWebViewClient();
            } else {
                handleLoadFailure(130);
            }
        } catch (Exception e) {
            PapadLog.logException(e);
            handleLoadFailure(121);
        }
    }

    // ── WebView configuration ───────────────────────────────────────────────────────

    private boolean configureWebView() {
        // Also run by scheduleRetry before each retry. It replaces config with an empty object and
        // resets pageLoaded, so the previous reply is dropped and the next setAdConfig must supply
        // a new one.
        try {
            config = new JSONObject();
            // Type 300 children never reload on reconnection, while every other type is armed. In
            // the constructor adType is still 0, so a child is armed at creation too.
            reloadPending = (adType != 300);
            pageLoaded = false;

            setVerticalScrollBarEnabled(false);

            // Set transparent background
            setBackgroundColor(Color.parseColor("#00ffffff"));

            // Handle mixed content on newer Android APIs
            try {
                // setMixedContentMode exists from API 21, and this check applies it from API 22
                // on. ALWAYS_ALLOW lets a secure page load resources over plain http.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
            } catch (Exception e) {
                PapadLog.logException(e);
            }

            return true;
        } catch (Exception e) {
            PapadLog.logException(e);
            return false;
        }
    }

    /**
     * A JSON null is stored as JSONObject.NULL, which is not a Java null, so such a key still
     * counts as present. Any exception, for example from a null obj, gives false.
     */
    public boolean hasKey(JSONObject obj, String key) {
        try {
            return obj.has(key) && (obj.get(key) != null);
        } catch (Exception e) {
            PapadLog.logException(e);
            return false;
        }
    }

    /**
     * Runs before each request in loadAdContent and before a child's setAdConfig in
     * openChildWebView. JavaScript must be on, because pollPageContent reads the body through
     * evaluateJavascript.
     */
    void configureSettings() {

        try {

            getSettings().setAllowFileAccess(false);
            getSettings().setJavaScriptEnabled(true);
            getSettings().setDomStorageEnabled(true);
            getSettings().setBuiltInZoomControls(false);
            getSettings().setSupportZoom(false);
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
            // Only type 300 children are drawn on a hardware layer, and a failure to set the layer
            // is only logged.
            if (adType == 300) {
                try {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } catch (Exception ex) {
                    PapadLog.logException(ex);
                }
            }
            // The argument is a percentage, so pages start at 30 percent zoom.
            setInitialScale(30);

        } catch (Exception e) {
            PapadLog.logException(e);
            handleLoadFailure(193);
        }

    }

    // ── WebViewClient setup ────────────────────────────────────────────────────────

    private void setupWebViewClient() {
        // A new client is installed on each call, and onPageReady, onResume and window focus all
        // call this again, replacing the previous client. The branch picks the callback signatures
        // that each API level supports.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // API 24+
                setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        onPageFinished2(url);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        // a failed picture or script of the page leaves the loaded ad as it is
                        if (request.isForMainFrame())
                            onLoadError();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // The mode comes from "owv" (default 1). Any mode above 0 consumes the
                        // navigation, so the page itself never leaves the ad and openAdUrl decides
                        // what happens; 0 or below lets the WebView follow the link.
                        int openMode = getOpenWebViewMode();
                        if (openMode > 0) {
                            handleUrlRequest(request, openMode);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                // API 23
                setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        onPageFinished2(url);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        // a failed picture or script of the page leaves the loaded ad as it is
                        if (request.isForMainFrame())
                            onLoadError();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        int openMode = getOpenWebViewMode();
                        if (openMode > 0) {
                            handleUrl(url, openMode);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });
            } else {
                // Older devices
                @SuppressWarnings("deprecation")
                    WebViewClient legacyClient = new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        onPageFinished2(url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // The older error callback carries no frame information, so any error
                        // reported here blanks the page and fails with code 160.
                        onLoadErrorLegacy();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        int openMode = getOpenWebViewMode();
                        if (openMode > 0) {
                            handleUrl(url, openMode);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                };
                setWebViewClient(legacyClient);
            }
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    private void onPageFinished2(String url) {
        try {
            // The blank page loaded by the error handlers and by loadAdContent also finishes here,
            // and it must not count as an ad being ready.
            if (url.equals("about:blank")) {
                return;
            }
            // When "scfeb" is 1, the ad is ready only once its body has content: up to "noebc"
            // checks (default 3), spaced "ebcwt" ms apart (default 300).
            if (hasKey(config, "scfeb") && config.getInt("scfeb") == 1) {
                int emptyBodyCount = hasKey(config, "noebc") ? config.getInt("noebc") : 3;
                int emptyBodyCheckTime = hasKey(config, "ebcwt") ? config.getInt("ebcwt") : 300;
                pollPageContent(emptyBodyCheckTime, emptyBodyCount, 0);
            } else {
                onPageReady();
            }
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    private void onLoadError() {
        try {
            // Replaces the failed page with a blank one, whose finish onPageFinished2 ignores,
            // before reporting code 161.
            loadUrl("about:blank");
            handleLoadFailure(161);
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    @SuppressWarnings("deprecation")
    private void onLoadErrorLegacy() {
        try {
            loadUrl("about:blank");
            handleLoadFailure(160);
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    /**
     * Both handlers differ only in how the URL arrives; each hands it to openAdUrl and logs any
     * exception.
     */
    private void handleUrlRequest(WebResourceRequest request, int openMode) {
        try {
            String url = request.getUrl().toString();
            openAdUrl(url, openMode);
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    private void handleUrl(String url, int openMode) {
        try {
            openAdUrl(url, openMode);
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    /**
     * Opens the url in a Custom Tab when asked and available, otherwise with a VIEW intent.
     */
    private void openUrl(String url, Boolean preferCustomTab) {
        try {
            Uri uri = Uri.parse(url);
            // A Custom Tab needs an Activity context and the androidx browser library on the
            // classpath. Otherwise a plain ACTION_VIEW intent opens the URL.
            if (preferCustomTab && getContext() instanceof Activity
                    && AppPrefs2.isClassAvailable("androidx.browser.customtabs.CustomTabsIntent")) {
                CustomTabsLauncher.launchCustomTab(getContext(), uri);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            getContext().startActivity(intent);
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    /**
     * Used for the "jsf" values of click actions.
     */
    private void loadPageUrl(String url) {
        loadUrl(url);
    }

    // ── Set public settings ────────────────────────────────────────────────────────

    void setAdConfig(JSONObject adConfig) {
        // config is replaced before "code" is checked, so a reply without "code" changes config
        // and nothing else. Code 700 goes to handleCloseCode, 200 unwraps and applies "result",
        // and any other code fails with 141.
        try {
            config = adConfig;

            if (config.has("code")) {
                if (config.getInt("code") == 700) {
                    handleCloseCode();
                } else if (config.getInt("code") == 200) {
                    try {
                        if (hasKey(config, "result")) {
                            config = config.getJSONObject("result");
                        } else {
                            handleLoadFailure(140);
                            return;
                        }
                    } catch (Exception e) {
                        PapadLog.logException(e);
                        handleLoadFailure(140);
                        return;
                    }

                    // The type is applied before the page load starts, because onPageReady and the
                    // failure handlers branch on adType. The page is loaded last, after "oc" and
                    // focus are in place.
                    applyTypeChange();
                    mergeOcData();
                    applyFocusable();
                    applyPageConfig();
                } else {
                    handleLoadFailure(141);
                }
            }
        } catch (Exception e) {
            PapadLog.logException(e);
            handleLoadFailure(142);
        }
    }

    /**
     * Applies the ad type sent in the configuration
     * if it differs and the change is allowed.
     */
    private void applyTypeChange() {
        try {
            if (hasKey(config, "t")) {
                // For example, a type 1 banner sent "t": 3 becomes type 3, while a type 2 ad sent
                // "t": 1 stays type 2.
                int newType = config.getInt("t");
                if (newType != adType) {
                    if (isTypeChangeAllowed(adType, newType)) {
                        setAdType(newType);
                    }
                }
            }
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    /**
     * Allowed changes: only between the auto-reload types 1, 3 and 4
     */
    private boolean isTypeChangeAllowed(int fromType, int toType) {
        // Both ends must be one of 1, 3 or 4; dialog types 2 and 300 can neither change nor be
        // changed into.
        boolean fromBanner = (fromType == 1 || fromType == 4 || fromType == 3);
        boolean toAllowed = (toType == 1 || toType == 4 || toType == 3);
        return fromBanner && toAllowed;
    }

    private void mergeOcData() {
        // Snapshot made by round-tripping config through its JSON text. It is restored if the
        // merge throws partway, so a half-merged "oc" is not kept.
        JSONObject oldConfig = null;
        try {
            oldConfig = new JSONObject(config.toString());
            if (hasKey(config, "oc")) {
                JSONObject oc = config.getJSONObject("oc");

                // Local entries from AdConfig overwrite server entries with the same key: a server
                // {"a":A,"b":B} with a local {"b":X} gives {"a":A,"b":X}.
                JSONObject configOc = AdConfig.getConfig(getContext());

                if (configOc != null) {
                    JSONArray keys = configOc.names();
                    // An empty local object has null names, which throws here and restores the
                    // snapshot.
                    for (int i = 0; i < keys.length(); i++) {

                        oc.put(keys.getString(i), configOc.get(keys.getString(i)));

                    }
                }

                config.put("oc", oc);
            }
        } catch (Exception e) {
            PapadLog.logException(e);
            if (oldConfig != null) {
                config=oldConfig;
            }
        }
    }

    private boolean isAutoReloadType() {
        return (adType == 1 || adType == 4 || adType == 3);
    }

    private void applyFocusable() {
        try {
            // Focus follows "isf" == 1. Any other value, a missing key or a null config, as during
            // construction, leaves the view unfocusable.
            if (config != null && hasKey(config, "isf")) {
                boolean focusable = config.getInt("isf") == 1;
                setFocusable(focusable);
                setFocusableInTouchMode(focusable);
            } else {
                setFocusable(false);
                setFocusableInTouchMode(false);
            }
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    /**
     * Applies page configuration:
     * Sets rt, URL or HTML data and the background color
     */
    private void applyPageConfig() {
        try {
            // Kept as adUnitId, which is passed to every ActionLauncher call made for a click.
            if (hasKey(config, "rt")) {
                adUnitId = config.getString("rt");
            }


            if (hasKey(config, "h")) {
                String h = config.getString("h");
                // Any value starting with "http", https included, is loaded as a URL; anything
                // else is treated as markup.
                if (h.startsWith("http")) {
                    if (!pageLoaded) {
                        // Load as URL
                        loadUrl(h);
                    }
                } else {
                    // Load as HTML data, base64 encoded so that a '#' or '%' in it stays part of the page
                    loadData(Base64.encodeToString(h.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                }
            }

            try {
                String bgColor = null;

                // A color that Color.parseColor rejects throws IllegalArgumentException, and the
                // catch falls back to a transparent background.
                if (hasKey(config, "bc")) {
                    bgColor = config.getString("bc");
                }
                if (bgColor != null) {
                    setBackgroundColor(Color.parseColor(bgColor));
                }
            } catch (Exception e) {
                PapadLog.logException(e);
                try {
                    setBackgroundColor(Color.parseColor("#00ffffff"));
                } catch (Exception ex) {
                    PapadLog.logException(ex);
                }
            }
        } catch (Exception e) {
            PapadLog.logException(e);
            handleLoadFailure(192);
        }
    }

    // ── Click handling ────────────────────────────────────────────────────────

    /**
     * Handles a url clicked inside the ad: modes 1, 4 and 5 look the url up in the "oc" actions,
     * modes 2 and 3 open it directly.
     */
    void openAdUrl(String url, int openMode) {
        try {
            // One callback per click, so any launched action can close this ad through onAdClosed
            // with its own value.
            ValueListener closeCallback = createCloseCallback();
            if (openMode == 1 || openMode == 4 || openMode == 5) {
                if (hasKey(config, "oc")) {
                    JSONObject oc = config.getJSONObject("oc");

                    // Keys of "oc" are the clicked URLs, and each value is JSON text parsed into
                    // an action. "tn" defaults to null and "soc" to 0; both go to showMessage
                    // after a successful action.
                    if (hasKey(oc, url)) {
                        JSONObject action = new JSONObject(oc.getString(url));
                        String name = hasKey(action,"tn")?action.getString("tn"):null;
                        int soc = hasKey(action, "soc") ? action.getInt("soc") : 0;
                        if (hasKey(action, "mt")) {
                            // Each case shows the message only when its handler reports success.
                            // An unknown or missing "mt" does nothing beyond the toast below.
                            switch (action.getInt("mt")) {
                                case 0:
                                    ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 1:

                                    if (ActionLauncher.openUrl(getContext(), action, url, this.adUnitId, closeCallback))
                                        ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 2:

                                    if (ActionLauncher.openActivity(getContext(), action, url, this.adUnitId, closeCallback))
                                        ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 3:

                                    if (ActionLauncher.openEditor(getContext(), action, url, this.adUnitId, closeCallback))
                                        ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 4:

                                    if (ActionLauncher.openDialer(getContext(), action, url, this.adUnitId, closeCallback))
                                        ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 5:
                                    if (handleRefreshCommand(action))
                                        ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 6:

                                    if (handleSilentClose(action))
                                        ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 7:

                                    if (handleExpandAd(action, url, closeCallback))
                                        ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 8:
                                    if (handleCounterAd(action, url, closeCallback))
                                        ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 9:
                                    if (handleJsAd(action, url, closeCallback))
                                        ActionLauncher.showMessage(getContext(), this.adUnitId, name, soc);
                                    break;
                                case 10:

                                    // Action 10 completes asynchronously, so success arrives
                                    // through the AdCallback instead of a return value; an error
                                    // shows nothing.
                                    openChildWebView(action, url, new AdCallback() {
                                        @Override
                                        public void onSuccess() {

                                            ActionLauncher.showMessage(getContext(), AdWebView.this.adUnitId, name,soc);

                                        }

                                        @Override
                                        public void onError() {


                                        }
                                    }, closeCallback);

                                    break;

                            }

                        }

                        try {
                            // The toast appears after any action, whether or not it succeeded,
                            // unless "ts" is empty.
                            if (hasKey(action, "ts") && !(action.get("ts").equals(""))) {
                                Toast.makeText(getContext(), action.getString("ts"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            PapadLog.logException(ex);
                        }

                    } else {
                        // Url without an action: modes 4 and 5 still open it
                        if (openMode == 4) {
                            openUrl(url, true);
                        } else if (openMode == 5) {
                            openUrl(url, false);
                        } else {
                            // Mode 1 with an unmapped URL only logs it.
                            PapadLog.logTagged("norl", url);
                        }
                    }
                } else {
                    PapadLog.logTagged("norl", url);
                }

            } else if (openMode == 2) {
                // Modes 2 and 3 never consult "oc".
                openUrl(url, true);
            } else if (openMode == 3) {
                openUrl(url, false);
            } else {
                PapadLog.logTagged("osnd", url);
            }

        } catch (Exception e) {
            // A failing click closes the ad with value -1. For auto-reload types this may schedule
            // a retry, and for dialog types it dismisses the dialog.
            PapadLog.logException(e);
            onAdClosed(-1);
        }
    }

    private boolean handleCounterAd(JSONObject display, String adData, ValueListener closeCallback) {
        // Action 8 returns true without the fallback only when a resize starts and its "jsf"
        // loads. Every other path, including an exception, returns the result of
        // ActionLauncher.fallback for action 8.
        boolean allowFallback=ActionLauncher.isFallbackAllowed(display);
        try {
            if (applyChangeHeight(display)) {
                if (hasKey(display, "jsf")) {
                    try {
                        loadPageUrl(display.getString("jsf"));
                        return true;
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }
                }
                return ActionLauncher.fallback(getContext(), allowFallback, 8, adData, this.adUnitId, closeCallback);
            }
            return ActionLauncher.fallback(getContext(), allowFallback, 8, adData, this.adUnitId, closeCallback);
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return ActionLauncher.fallback(getContext(), allowFallback, 8, adData, this.adUnitId, closeCallback);
    }

    private boolean applyChangeHeight(JSONObject display) {
        // "chs" scales the current height: 150 px with 2.0 animates to 300 px. Otherwise "ch" is a
        // target in pixels, with -1 meaning the screen height. "chs" wins when both are present,
        // and the result says whether an animation started.
        if (hasKey(display, "chs")) {
            try {
                animateHeight((int) (getHeight() * display.getDouble("chs")), getChangeDuration(display));
                return true;
            } catch (JSONException ex) {
                PapadLog.logException(ex);
            }
        } else if (hasKey(display, "ch")) {
            try {
                animateHeight(display.getInt("ch"), getChangeDuration(display));
                return true;
            } catch (JSONException ex) {
                PapadLog.logException(ex);
            }
        }
        return false;
    }

    private boolean handleExpandAd(JSONObject display, String adData, ValueListener closeCallback) {
        // Same flow as handleCounterAd, but with action 7 and the expand heights.
        boolean allowFallback=ActionLauncher.isFallbackAllowed(display);
        try {
            if (applyExpandHeight(display)) {
                if (hasKey(display, "jsf")) {
                    try {
                        loadPageUrl(display.getString("jsf"));
                        return true;
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }
                }
                return ActionLauncher.fallback(getContext(), allowFallback, 7, adData, this.adUnitId, closeCallback);
            }
            return ActionLauncher.fallback(getContext(), allowFallback, 7, adData, this.adUnitId, closeCallback);
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return ActionLauncher.fallback(getContext(), allowFallback, 7, adData, this.adUnitId, closeCallback);
    }

    private boolean applyExpandHeight(JSONObject display) {
        try {
            // Scrolls the page back to its top before the height changes.
            scrollTo(0, 0);
            // "ehs" and "eh" work like "chs" and "ch", and the duration still comes from "chdu".
            if (hasKey(display, "ehs")) {
                try {
                    animateHeight((int) (getHeight() * display.getDouble("ehs")), getChangeDuration(display));
                    return true;
                } catch (Exception ex) {
                    PapadLog.logException(ex);
                }
            } else if (hasKey(display, "eh")) {
                try {
                    animateHeight(display.getInt("eh"), getChangeDuration(display));
                    return true;
                } catch (Exception ex) {
                    PapadLog.logException(ex);
                }
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return false;
    }

    private boolean handleJsAd(JSONObject display, String adData, ValueListener closeCallback) {
        // Action 9 loads "jsf" without resizing and falls back to action 9 when "jsf" is missing
        // or fails.
        boolean allowFallback=ActionLauncher.isFallbackAllowed(display);
        try {
            if (hasKey(display, "jsf")) {
                try {
                    loadPageUrl(display.getString("jsf"));
                    return true;
                } catch (Exception ex) {
                    PapadLog.logException(ex);
                }
            }
            return ActionLauncher.fallback(getContext(), allowFallback, 9, adData, this.adUnitId, closeCallback);
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return ActionLauncher.fallback(getContext(), allowFallback, 9, adData, this.adUnitId, closeCallback);
    }

    /**
     * Loads the "chl" configuration into a child ad shown in a dialog;
     * falls back to the default action when that is not possible.
     */
    private void openChildWebView(JSONObject actions, String adData, AdCallback callback, ValueListener closeCallback) {
        boolean allowFallback=ActionLauncher.isFallbackAllowed(actions);
        try {

            // A child dialog needs an Activity, so other contexts go straight to the fallback
            // below.
            if (getContext() instanceof Activity) {



                // Only one child at a time: when one is already open, the reference is dropped and
                // this click is handled as a fallback instead.
                if (interstitialAd != null) {
                    interstitialAd = null;
                    if (ActionLauncher.fallback(getContext(), allowFallback, 10, adData, this.adUnitId, closeCallback)) {
                        callback.onSuccess();
                        return;
                    } else {
                        callback.onError();
                        return;
                    }
                }
                JSONObject action = null;
                try {
                    // "chl" is read from this ad's own config, so every action 10 of this ad opens
                    // the same child configuration.
                    if (hasKey(getConfig(),"chl")) {
                        action = getConfig().getJSONObject("chl");
                    }
                }catch (Exception ex){
                    PapadLog.logException(ex);
                }

                if (action != null) {
                    // The child is typed 300 after construction, which makes it a dialog type: it
                    // does not auto-reload and dismisses its dialog on failure.
                    interstitialAd = new AdWebView(getContext());
                    interstitialAd.setAdType(300);
                    interstitialAd.setListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            AdWebView.this.showChildDialog();
                            callback.onSuccess();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            interstitialAd = null;
                            callback.onError();
                        }

                        @Override
                        public void onNoNetwork() {
                            interstitialAd = null;
                            callback.onError();
                        }

                        @Override
                        public void onNoAd() {
                            interstitialAd = null;
                            callback.onError();
                        }
                    });

                    // The child never goes through loadAdContent, which normally applies these
                    // settings, so they are applied here before its configuration.
                    interstitialAd.configureSettings();


                    // Wrapped as a code 200 reply, so the child takes the same setAdConfig path as
                    // a server response; its onAdLoaded then shows the dialog.
                    JSONObject request = new JSONObject();
                    request.put("code", 200);
                    request.put("result", action);
                    interstitialAd.setAdConfig(request);
                    return;
                }
            }


            // Reached without an Activity or without a "chl" object.
            interstitialAd = null;
            if (ActionLauncher.fallback(getContext(), allowFallback, 10, adData, this.adUnitId, closeCallback)) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        } catch (Exception ex) {
            try {
                PapadLog.logException(ex);
                interstitialAd = null;
                if (ActionLauncher.fallback(getContext(), allowFallback, 10, adData, this.adUnitId, closeCallback)) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            } catch (Exception exc) {
                PapadLog.logException(exc);

            }
        }
    }

    private void showChildDialog() {
        if (getContext() instanceof Activity) {
            AnimatedAdDialog dialog = null;
            try {
                if (interstitialAd != null) {
                    JSONObject display = interstitialAd.getConfig();

                    // Defaults are "et" 2, "dbc" opaque black and "ent" 0. Each is read in its own
                    // try, so one bad value only falls back to its own default.
                    int animationNumber = 2;
                    try {
                        if (hasKey(display, "et")) {
                            animationNumber = display.getInt("et");
                        }
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }
                    String backColor = "#FF000000";
                    try {
                        if (hasKey(display, "dbc")) {
                            backColor = display.getString("dbc");
                        }
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }
                    int viewEntranceAnimation = 0;
                    try {
                        if (hasKey(display, "ent")) {
                            viewEntranceAnimation = display.getInt("ent");
                        }
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }

                    Activity activity = (Activity) getContext();

                    // A non-interstitial child gets theme 0, the dialog's default. An interstitial
                    // child is full screen unless "ssb" is 1, which keeps the status bar shown.
                    if (!interstitialAd.isInterstitialMode()) {

                        dialog = new AnimatedAdDialog(activity, 0, viewEntranceAnimation,animationNumber, backColor);

                    } else {

                        if (    display != null && hasKey(display, "ssb")
                                && display.getInt("ssb") == 1) {
                            dialog = new AnimatedAdDialog(activity, android.R.style.Theme_Black_NoTitleBar, viewEntranceAnimation,animationNumber, backColor);

                        } else {
                            dialog = new AnimatedAdDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen, viewEntranceAnimation,animationNumber, backColor);

                        }

                    }

                    dialog.attachContent( interstitialAd);
                    // Closing the dialog either way clears the child, so the next action 10 can
                    // open a new one.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            interstitialAd = null;

                        }
                    });

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            interstitialAd = null;
                        }
                    });

                    dialog.show();
                }
            } catch (Exception ex) {
                PapadLog.logException(ex);
                // On failure the half-built dialog is dismissed and the child is dropped, so a
                // later action 10 builds a new one.
                if (dialog != null) {
                    try {
                        dialog.dismiss();

                    } catch (Exception e1) {
                        PapadLog.logException(e1);
                    }
                }                interstitialAd = null;
            }
        }
    }

    // Callback handed to the click actions; closes the ad

    private ValueListener createCloseCallback() {
        // Passes the value to onAdClosed.
        return new ValueListener() {
            @Override
            public void onValueChanged(int value) {
                onAdClosed(value);
            }
        };
    }

    final void pollPageContent(int emptyBodyCheckTime, int emptyBodyCount, int loadAttempts) {
        // With the defaults of 3 checks and 300 ms, an empty body is evaluated at attempts 0, 1
        // and 2, each followed by a 300 ms wait, and the call with attempt 3 fails with code 195.
        // Any check that finds content calls onPageReady instead.
        if (loadAttempts < emptyBodyCount) {
            evaluateJavascript("(function() { return document.body.innerHTML; })();",
                    new EvalCallback(this, emptyBodyCheckTime, emptyBodyCount, loadAttempts + 1));
        } else {
            // body still empty after all attempts
            handleLoadFailure(195);
        }
    }

    final void onPageReady() {
        setupWebViewClient();

        // Set before the listener runs, so isLoaded already returns true inside onAdLoaded.
        hasLoaded = true;
        // Show the view according to the type
        if (isAutoReloadType()) {
            // Auto-reload types are sized from "p", "iwc" and "di" before they are shown. Other
            // types are only revealed if still GONE, and their size comes from relayoutOnAttach.
            retryLayout();

        } else if (getVisibility() == GONE) {
            showWithDelay();
        }

        if (listener != null) {
            listener.onAdLoaded();
        }

        pageLoaded = true;
        // Schedule the next reload or the hiding of the ad
        if (isAutoReloadType()) {

            // "r" 1 reloads after "du" ms and "r" 2 hides the ad after "du" ms. Other values, or a
            // "du" of 0 or less, schedule nothing. reloadTask is non-null only after
            // loadAdContent, so a page loaded another way schedules nothing either.
            int refreshMode = getRefreshType();
            if (refreshMode == 1) {

                int duration = getRefreshDuration();
                if (duration > 0 && reloadTask != null) {
                    try {
                        Handler reloadHandler = new Handler();
                        reloadHandler.postDelayed(reloadTask, duration);
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }
                }
            } else if (refreshMode == 2) {

                int duration = getRefreshDuration();
                if (duration > 0 && reloadTask != null) {
                    Handler reloadHandler = new Handler();
                    reloadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideAndReset();

                        }
                    }, duration);
                }
            }
        } else {
            // Dialog types stop watching the network once loaded, which makes isLoadPending false.
            unregisterNetworkReceiver();
        }

        // A successful load restores the full retry allowance.
        reloadAttempts = 0;
    }

    private void retryLayout() {

        try {
            // Layout params stay null until the view is added to a parent, so sizing waits until
            // that happens.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null) {
                loadRetryCount++;
                if (isAutoReloadType()) {
                    Handler retryHandler = new Handler();
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadRetryCount < 50) {
                                retryLayout();
                            } else {
                                handleLoadFailure(150);
                            }
                        }
                    }, 200);
                }
            } else {
                loadRetryCount = 0;

                applySizeParams(params);

                if (getVisibility() == GONE) {
                    showWithDelay();
                }

            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    private void showWithDelay() {
        // INVISIBLE takes the view's place in layout without drawing it, and the post makes it
        // VISIBLE 50 ms later on the same thread.
        Handler flattener = new Handler();
        flattener.postDelayed(new Runnable() {

            public void run() {
                setVisibility(VISIBLE);
            }
        }, 50);
        setVisibility(INVISIBLE);
    }

    private int dpToPx(int dpValue) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 50 dp at density 2.625 is 131.25, which gives 131.
        return Math.round(dpValue * displayMetrics.density);
    }

    private void applySizeParams(ViewGroup.LayoutParams params) {
        try {
            // size modes: 100 = dp size from "di", 300 = percent of screen width, 400 = full screen
            int percent = 0;
            int sizeMode = 100;
            try {
                if (hasKey(config, "p")) {
                    percent = config.getInt("p");
                    if (percent > 0 ) {
                        sizeMode = 300;
                    }
                }
            } catch (Exception ex) {
                PapadLog.logException(ex);
            }
            // percent is multiplied by "iwc" over the screen width in dp and truncated back to
            // int: "p" 50 and "iwc" 180 on a 360 dp screen give 25. A width at or above the screen
            // width leaves percent unchanged.
            if (sizeMode == 300 && hasKey(config, "iwc")) {
                try {
                    int configWidth = config.getInt("iwc");
                    float screenWidthDp = getContext().getResources().getDisplayMetrics().widthPixels / getContext().getResources().getDisplayMetrics().density;
                    if (configWidth > 0 && configWidth < screenWidthDp) {
                        percent *= (configWidth / screenWidthDp);
                    }
                } catch (Exception ex) {
                    PapadLog.logException(ex);
                }
            }
            // Interstitial mode forces 100 percent of the screen width, overriding "p" and "iwc".
            if (isInterstitialMode()) {
                percent = 100;
                sizeMode = 300;
            }

            // A missing "di" fails with 171, even in interstitial mode.
            if (!hasKey(config, "di")) {
                handleLoadFailure(171);
                return;
            }

            int dpWidth = 0;
            int dpHeight = 0;
            try {
                // "fl", in any case, means full screen and overrides any percent. Otherwise "di"
                // must be WIDTHxHEIGHT in dp, and a malformed value fails with 170.
                if ("fl".equalsIgnoreCase(config.getString("di"))) {
                    sizeMode = 400;
                } else {
                    String[] dimensions = config.getString("di").split("x");
                    dpWidth = Integer.parseInt(dimensions[0]);
                    dpHeight = Integer.parseInt(dimensions[1]);
                }
            } catch (Exception ex) {
                PapadLog.logException(ex);
                handleLoadFailure(170);
                return;
            }

            int widthPx;
            int heightPx;
            // At 25 percent of 1080 px with "di" "320x50", the width is 270 px and the height is
            // 270 / 6.4 = 42 px, which keeps the aspect ratio. A height of 0 takes the same
            // percent of the screen height instead.
            if (sizeMode == 300  && percent > 0) {
                widthPx = getContext().getResources().getDisplayMetrics().widthPixels * percent / 100;
                if (dpHeight > 0) {
                    heightPx = (int) (widthPx / ((double) dpWidth / dpHeight));
                } else {
                    heightPx = getContext().getResources().getDisplayMetrics().heightPixels * percent / 100;
                }
            } else if (sizeMode == 400) {
                widthPx = getContext().getResources().getDisplayMetrics().widthPixels;
                heightPx = getContext().getResources().getDisplayMetrics().heightPixels;
            } else {
                // Plain dp size: "320x50" at density 3 gives 960 x 150 px.
                widthPx = dpToPx(dpWidth);
                heightPx = dpToPx(dpHeight);
            }

            params.width = widthPx;
            params.height = heightPx;
            // Reassigning the params is what requests a new layout with the new size.
            setLayoutParams(params);
        } catch (Exception ex) {
            PapadLog.logException(ex);
            handleLoadFailure(172);
        }
    }


    private void scheduleRetry() {
        try {
            // Hidden during the wait of "rwt" ms (default 3000).
            setVisibility(GONE);

            Handler initHandler = new Handler();
            initHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // no retry once the ad's screen is closed: its receiver would never be unregistered
                        if (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed())
                            return;
                        // The counter rises before reconfiguring. With "rtav" 3, the failure paths
                        // schedule at most three retries in a row without a successful load.
                        reloadAttempts++;
                        // configureWebView clears config and rearms reloadPending. The new load
                        // then starts from the receiver's onConnected callback, not from here.
                        if (configureWebView()) {
                            registerNetworkReceiver();
                        } else {
                            handleLoadFailure(131);
                        }
                    } catch (Exception ex) {
                        PapadLog.logException(ex);
                    }
                }
            }, AppPrefs2.getLongPref(getContext(), "rwt", 3000L));
        } catch (Exception ex) {
            PapadLog.logException(ex);
            handleLoadFailure(122);
        }
    }

    private void loadAdContent() {
        try {

            // "vcg" or the "avcbg" preference decides this. When it is on, a visible ad is hidden
            // and blanked before the new request, so the old ad is not shown while the next one
            // loads.
            if (isCheckBackground()) {
                if (getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                    loadUrl("about:blank");
                }
            }

            // Cancelling before creating makes any reload still posted from the previous load a
            // no-op.
            cancelReloadTask();
            createReloadTask();
            pageLoaded = false;
            hasLoaded = false;
            configureSettings();
            if (NetworkUtils.isConnected(getContext())) {
                // Auto-reload types request after the "rets" delay (default 400 ms), and other
                // types request at once. The last argument is the "ciat" preference for this type,
                // such as "ciat1" for type 1, with a default of true.
                if (isAutoReloadType()) {
                    Handler retryHandler = new Handler();
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdConfig.requestWithParams(getContext(), AdWebView.this, AdWebView.this.adType, buildRequestParams(), AppPrefs2.getBooleanPref(getContext(), "ciat" + AdWebView.this.adType, true));
                        }
                    }, AppPrefs2.getLongPref(getContext(), "rets", 400L));
                } else {
                    AdConfig.requestWithParams(getContext(), AdWebView.this, this.adType, buildRequestParams(), AppPrefs2.getBooleanPref(getContext(), "ciat" + this.adType, true));
                }
            } else {
                onNoNetworkResult();
            }

        } catch (Exception e) {
            handleLoadFailure(194);
            PapadLog.logException(e);
        }
    }

    /**
     * Reply code 700 gets the same cleanup as handleLoadFailure, but the listener hears onNoAd.
     */
    private void handleCloseCode() {


        try {
            if (listener != null) {
                listener.onNoAd();
            }
            setVisibility(GONE);
            unregisterNetworkReceiver();

            // Cancel auto reload timer
            cancelAutoReload();

            // Retry the auto-reload types, close the dialog of the others
            switch (adType) {
                // Types 1, 3 and 4 share this branch through fall-through. Any type other than
                // these and 2 and 300 only gets the common cleanup above.
                case 1:

                case 3:

                case 4:

                    // Try Retry limited times
                    if (reloadAttempts < AppPrefs2.getIntPref(getContext(), "rtav", 3)) {
                        scheduleRetry();
                    }


                    break;

                case 2:
                case 300:

                    // Close dialog
                    dismissDialog();

                    break;

            }
        } catch (Exception e) {
            PapadLog.logException(e);
            PapadLog.logError("fat");
        }
    }

    /**
     * A close requested by a click action, with -1 when the click failed. The value itself is not
     * used, and no listener callback is made.
     */
    private void onAdClosed(int message) {


        try {

            setVisibility(GONE);
            unregisterNetworkReceiver();

            // Cancel auto reload timer
            cancelAutoReload();

            // Retry the auto-reload types, close the dialog of the others
            switch (adType) {
                case 1:

                case 3:

                case 4:

                    // Try Retry limited times
                    if (reloadAttempts < AppPrefs2.getIntPref(getContext(), "rtav", 3)) {
                        scheduleRetry();
                    }


                    break;

                case 2:
                case 300:

                    // Close dialog
                    dismissDialog();

                    break;

            }
        } catch (Exception e) {
            PapadLog.logException(e);
            PapadLog.logError("fat");
        }
    }

    /**
     * Auto-reload types keep their receiver and pending reload, so a later onConnected can load
     * again; dialog types give up and close.
     */
    private void onNoNetworkResult() {
        try {
            if (listener != null) {
                listener.onNoNetwork();
            }
            setVisibility(GONE);

            // Release the resources of the dialog ad types
            switch (adType) {
                case 2:
                case 300:

                    // Unregister network receiver because the dialog has been closed
                    unregisterNetworkReceiver();
                    // Cancel auto reload timer
                    cancelAutoReload();
                    // Close dialog
                    dismissDialog();

                    break;
            }
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    /**
     * The code only reaches the listener. The cleanup and the retry or dismissal that follow are
     * the same for every code.
     */
    void handleLoadFailure(int errorCode) {


        try {
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
            }

            setVisibility(GONE);
            unregisterNetworkReceiver();

            // Cancel auto reload timer
            cancelAutoReload();

            // Retry the auto-reload types, close the dialog of the others
            switch (adType) {
                // A retry is scheduled only while reloadAttempts is below "rtav"; once the limit
                // is reached the ad stays hidden.
                case 1:

                case 3:

                case 4:

                    // Try Retry limited times
                    if (reloadAttempts < AppPrefs2.getIntPref(getContext(), "rtav", 3)) {
                        scheduleRetry();
                    }


                    break;

                case 2:
                case 300:

                    // Close dialog
                    dismissDialog();

                    break;

            }
        } catch (Exception e) {
            PapadLog.logException(e);
            PapadLog.logError("fat");
        }
    }

    private void createReloadTask() {
        try {
            // Non-auto types keep a null task, so onPageReady schedules nothing for them.
            if (isAutoReloadType()) {
                reloadTask = new ReloadRunnable();
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    private void hideAndReset() {
        try {
            // Used by refresh mode 2: the ad is hidden once its time is up, and nothing reloads
            // until something rearms it.
            if (isAutoReloadType()) {
                setVisibility(GONE);
                cancelAutoReload();
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    private void cancelAutoReload() {
        try {
            // Dialog types have no reload task and keep reloadPending as it is.
            if (isAutoReloadType()) {
                reloadPending = false;
                cancelReloadTask();
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    private void cancelReloadTask() {
        try {
            if (isAutoReloadType() && reloadTask != null) {
                reloadTask.cancel();
                reloadTask = null;
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Dialog types are sized once they are attached, because their layout params come from
            // the dialog.
            if (adType == 2 || adType == 300) {
                relayoutOnAttach();
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Stops reloads and unregisters the receiver, so a detached view does not keep the
            // receiver registered on its context.
            cancelAutoReload();
            unregisterNetworkReceiver();
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    private void relayoutOnAttach() {

        try {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                applySizeParams(params);
            } else {
                handleLoadFailure(151);
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }

    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        PapadLog.logInfo("onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        PapadLog.logInfo("onResume");

        setupWebViewClient();

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            setupWebViewClient();
        }

    }

    // ── Network status management ────────────────────────────────────────────────

    private void registerNetworkReceiver() {
        try {
            // Unregistering first keeps at most one receiver registered.
            unregisterNetworkReceiver();
            networkReceiver = new ConnectivityReceiver();
            networkReceiver.addListener(new ConnectivityReceiver.ConnectivityListener() {
                @Override
                public void onConnected() {
                    // A connection reloads only when armed, and only if the type is not
                    // auto-reload, the refresh type is 1, or the ad is hidden. A visible
                    // auto-reload ad with another refresh type keeps what it shows.
                    if (reloadPending && (!isAutoReloadType() || getRefreshType() == 1 || getVisibility() == GONE)) {
                        loadAdContent();
                    }
                }

                @Override
                public void onDisconnected() {
                    // Losing the connection takes the same path as finding none before a request.
                    onNoNetworkResult();
                }
            });
            // CONNECTIVITY_ACTION is the system broadcast for changes in network connectivity.
            getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    private void unregisterNetworkReceiver() {
        try {
            if (networkReceiver != null) {
                getContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    private boolean handleRefreshCommand(JSONObject display) {
        int refreshMode = 0;
        try {
            // "ry" defaults to 0, which only stops and closes the ad without a retry.
            if (hasKey(display, "ry")) {
                refreshMode = display.getInt("ry");
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        try {
            // Type 300 children are not hidden here; their dialog is dismissed below.
            if (adType != 300) {
                setVisibility(GONE);
            }

            // Stop watching the network
            unregisterNetworkReceiver();

            // Stop auto reload
            cancelAutoReload();
            // start retry
            if (refreshMode == 1 && isAutoReloadType()) {
                // Unlike the failure paths, this retry does not check the "rtav" limit.
                scheduleRetry();
            }

            // Close the dialog ad types
            switch (adType) {
                case 2:
                case 300:

                    dismissDialog();

                    break;
            }

            return true;

        } catch (Exception ex) {
            PapadLog.logException(ex);
        }

        return false;
    }

    private boolean handleSilentClose(JSONObject actions) {
        // Reuses the refresh command but ignores its result, so success is always reported.
        handleRefreshCommand(actions);
        return true;
    }

    // A height of -1 means the full screen height
    private void animateHeight(int height, long duration) {
        // The animation runs from the currently measured height. Each frame writes the new height
        // into the layout params and reapplies them, so the view must already have layout params.
        final AdWebView view = this;
        if (height == -1)
            height = getContext().getResources().getDisplayMetrics().heightPixels;

        ValueAnimator va = ValueAnimator.ofInt(getMeasuredHeight(), height);
        va.removeAllUpdateListeners();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newHeight = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = newHeight;
                view.setLayoutParams(layoutParams);
            }
        });
        va.setDuration(duration);
        va.start();
    }

    private long getChangeDuration(JSONObject display) {
        try {
            // "chdu" is in milliseconds, with a default of 100.
            if (hasKey(display, "chdu")) {
                return display.getInt("chdu");
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return 100;
    }

    /**
     * Public entry that rearms the network receiver. Whether a load follows depends on
     * reloadPending in onConnected.
     */
    public void restartNetworkWatch() {
        registerNetworkReceiver();
    }

    private String getActivityName() {
        try {
            // Sent as "an" only when AdFilter allows it and the context is an Activity, and then
            // as that Activity's simple class name.
            if (AdFilter.isAllowed(getContext(), "an") && (getContext() instanceof Activity)) {

                return ((Activity) getContext()).getClass().getSimpleName();
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return null;
    }

    private int getRefreshDuration() {
        // The default of -1 means no timed reload or hide.
        try {
            if (hasKey(config, "du")) {


                return config.getInt("du");
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return -1;
    }

    private boolean isCheckBackground() {
        // "vcg" set per ad wins over the "avcbg" preference, whose default of 1 also means on.
        boolean b = true; // Default is true
        try {
            if (hasKey(config, "vcg")) {
                b = config.getInt("vcg") == 1;
            } else {
                b = AppPrefs2.getIntPref(getContext(), "avcbg", 1) == 1;
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return b;
    }

    /**
     * The default of 1 routes clicks through the "oc" actions.
     */
    private int getOpenWebViewMode() {
        try {
            if (hasKey(config, "owv")) {
                return config.getInt("owv");
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return 1;

    }

    /**
     * The default of 0 neither reloads nor hides after "du".
     */
    private int getRefreshType() {

        try {
            if (hasKey(config, "r")) {
                return config.getInt("r");
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return 0;
    }

    public void onVisibilityChanged(boolean visibility) {
        try {
            // False stops reloads and the receiver. True, for an auto-reload ad with "r" 1, rearms
            // and posts a fresh reload after "du" ms; nothing here registers the receiver again.
            if (!visibility) {

                // Cancel auto reload timer
                cancelAutoReload();

                // Unregister network receiver
                unregisterNetworkReceiver();

            } else if (isAutoReloadType() && getRefreshType() == 1) {


                cancelReloadTask();
                createReloadTask();
                reloadPending = true;
                try {
                    int duration = getRefreshDuration();
                    if (duration > 0 && reloadTask != null) {
                        try {
                            Handler reloadHandler = new Handler();
                            reloadHandler.postDelayed(reloadTask, duration);
                        } catch (Exception ex) {
                            PapadLog.logException(ex);
                        }
                    }

                } catch (Exception ex) {
                    PapadLog.logException(ex);
                }

            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    public void setScreenInfo(ExpandableAdConfig screenInfo) {
        this.screenInfo = screenInfo;
    }

    public void setNetworkInfo(InterstitialAdConfig networkInfo) {
        this.networkInfo = networkInfo;
    }

    private HashMap buildRequestParams() {
        try {
            // Values are all strings; ints and booleans are appended to "", so true is sent as
            // "1".
            HashMap map = new HashMap();
            String appVersionName = AppPrefs2.getAppPackageName(getContext());
            if (appVersionName != null) {
                map.put("pkg", appVersionName);
            }

            if (adUserId != null) {
                map.put("aui", adUserId);
            }

            String activityName = getActivityName();
            if (activityName != null) {
                map.put("an", activityName);
            }

switch (adType) {
    // Type 300 children send no parameters at all, not even those already gathered.
    case 300:
        return null;

    case 3:
        if (screenInfo != null) {
            map.put("cet", screenInfo.getChildEntrance() + "");
            map.put("trl", (screenInfo.isTransform() ? 1 : 0) + "");
        }
        break;

    case 2:
        if (networkInfo != null) {
            map.put("cv", (networkInfo.isVideo() ? 1 : 0) + "");
            map.put("cfs", (networkInfo.isFullscreen() ? 1 : 0) + "");
        }
        break;

}

            String appName = AppPrefs2.encodePackageName(getContext());
            if (appName != null) {
                map.put("en", appName);
            }

            String ua = UserAgentHelper.getUserAgent(getContext(),AdWebView.this );
            if (ua != null) {
                map.put("ua", ua);
            }
            try {
                // "ils" is "1" in landscape and "0" otherwise.
                boolean il = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                map.put("ils", (il ? 1 : 0) + "");
            } catch (Exception ex) {
                PapadLog.logException(ex);
            }
// An empty map is reported as null.
if (!map.isEmpty()) {
    return map;
}
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return null;
    }

    public void setAdType(int adType) {
        // Only code run after this call sees the new type; configureWebView already used the value
        // in effect when it ran.
        this.adType = adType;
    }

    public JSONObject getConfig() {
        return config;
    }

    public boolean isLoaded() {
        return hasLoaded;
    }

    // A dialog ad watches the network until its load has ended, with or without an ad.
    boolean isLoadPending() {
        return networkReceiver != null;
    }

    public boolean isInterstitialMode() {
        try {
            // Interstitial mode is "if" == 1, and it makes applySizeParams use the full screen
            // width.
            if (getConfig() != null && hasKey(getConfig(),"if")) {
                return (getConfig().getInt("if") == 1);
            }
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return false;
    }

    public void setListener(AdListener l) {
        this.listener = l;
    }

    void setDialog(BaseAdDialog dialog) {
        this.dialog = dialog;
    }

    public void setAdUserId(String userId) {
        this.adUserId = userId;
    }


}
