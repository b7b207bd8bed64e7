package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Tapsell Plus SDK's entry point (ir.tapsell.plus.TapsellPlus), which no registry
 * serves. It reaches no ad network: every request is answered on the main thread with one plain
 * placeholder ad, a grey "Ad" box for a banner and the app's own native layout, left empty, for a
 * native ad.
 */
public class TapsellPlus {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Response id of every answered request, mapped to its banner type (null for a native ad). */
    private static final Map<String, TapsellPlusBannerType> responses = new HashMap<>();

    public static void initialize(Context context, String appId, TapsellPlusInitListener listener) {
        mainHandler.post(() -> listener.onInitializeSuccess(AdNetworks.TAPSELL));
    }

    /** No ad network is reached, so there is no one to tell the consent to. */
    public static void setGDPRConsent(Context context, boolean consent) {
    }

    public static void requestStandardBannerAd(Activity activity, String zoneId, TapsellPlusBannerType bannerType, AdRequestCallback callback) {
        respond(bannerType, callback);
    }

    public static void requestNativeAd(Activity activity, String zoneId, AdRequestCallback callback) {
        respond(null, callback);
    }

    private static void respond(TapsellPlusBannerType bannerType, AdRequestCallback callback) {
        String responseId = UUID.randomUUID().toString();
        synchronized (responses) {
            responses.put(responseId, bannerType);
        }
        mainHandler.post(() -> callback.response(new TapsellPlusAdModel(responseId)));
    }

    /** A response can be shown again, e.g. when a list binds its row anew. */
    public static void showStandardBannerAd(Activity activity, String responseId, ViewGroup container, AdShowListener listener) {
        TapsellPlusBannerType bannerType;
        synchronized (responses) {
            bannerType = responses.get(responseId);
        }
        if (bannerType == null) {
            listener.onError(new TapsellPlusErrorModel("no banner ad with this response id"));
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams((int) (bannerType.width * density), (int) (bannerType.height * density)));
        listener.onOpened(new TapsellPlusAdModel(responseId));
    }

    public static AdHolder createAdHolder(Activity activity, ViewGroup container, int layoutId) {
        return new AdHolder(container, layoutId);
    }

    public static void showNativeAd(Activity activity, String responseId, AdHolder adHolder, AdShowListener listener) {
        boolean isNative;
        synchronized (responses) {
            isNative = responses.containsKey(responseId) && responses.get(responseId) == null;
        }
        if (!isNative) {
            listener.onError(new TapsellPlusErrorModel("no native ad with this response id"));
            return;
        }
        View ad;
        try {
            ad = LayoutInflater.from(activity).inflate(adHolder.layoutId, adHolder.container, false);
        } catch (RuntimeException e) {
            listener.onError(new TapsellPlusErrorModel("native ad layout: " + e.getMessage()));
            return;
        }
        adHolder.container.removeAllViews();
        adHolder.container.addView(ad);
        listener.onOpened(new TapsellPlusAdModel(responseId));
    }
}
