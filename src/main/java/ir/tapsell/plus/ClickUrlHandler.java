/*
 * Handles a click message for an ads view. It first applies the click parameters to the playback
 * control, then reads the target URL under key "u". The resolved URL is passed asynchronously
 * through the attribution builder, and a ClickUrlCallback receives the result on the shared
 * default executor.
 */
package ir.tapsell.plus;

import java.util.Map;

public final class ClickUrlHandler implements ConfigListener {
    public final PlaybackControl webView;
    public final AttributionUrlBuilder clickTracker;

    public ClickUrlHandler(PlaybackControl view, AttributionUrlBuilder tracker) {
        this.webView = view;
        this.clickTracker = tracker;
    }

    @Override
    public final void handleMessage(Object subject, Map message) {
        PlaybackControl view = this.webView;
        AdsView adsView = (AdsView) subject;
        GmsgHelper.applyClickParams(message, view);
        String url = (String) message.get("u");
        // Without a URL the message is dropped after a warning, so no resolution or click callback
        // runs.
        if (url == null) {
            Logger3.logWarning("URL missing from click GMSG.");
            return;
        }
        AttributionUrlBuilder tracker = this.clickTracker;
        ChainableFuture future = ChainableFuture.from(GmsgHelper.resolveClickUrl(adsView, url));
        AttributionUrlFunction urlFunction = new AttributionUrlFunction(tracker);
        Mn1 executor = SharedExecutors.defaultExecutor;
        Cn1.addCallback(Cn1.chainAsync(future, urlFunction, executor), new ClickUrlCallback(adsView), executor);
    }
}
