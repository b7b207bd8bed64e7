/*
 * Turns each adapter operation into a method whose only failure is a checked zzfev, so callers
 * handle one exception type whatever the adapter throws, Errors and unchecked exceptions included.
 * Context arguments are boxed with ObjectWrapperHelper.wrap before forwarding, and the one view
 * result is unboxed with unwrap and cast to View. The only state is the adapter given at
 * construction. The wrapper adds no checks or call ordering of its own.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.internal.client.zzdq;
import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.internal.ads.zzbfw;
import com.google.android.gms.internal.ads.zzbsd;
import com.google.android.gms.internal.ads.zzfev;

import java.util.List;

// Forwards every call to the remote adapter and wraps any failure in zzfev.
public final class RemoteAdWrapper {
    /**
     * This is the target of every call, set once and never replaced. A null adapter surfaces as a
     * NullPointerException, wrapped in zzfev, on the first call.
     */
    private final RemoteAdapter adapter;

    public RemoteAdWrapper(RemoteAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Passes the flag through unchanged. Any Throwable from the adapter, even an Error, is handed
     * to a new zzfev.
     */
    public final void setImmersiveMode(boolean enabled) throws zzfev {
        try {
            adapter.setImmersiveMode(enabled);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * The Context is wrapped inside the try, so a failure while wrapping is also reported as
     * zzfev.
     */
    public final void onContextChanged(Context context) throws zzfev {
        try {
            adapter.onContextChanged(ObjectWrapperHelper.wrap(context));
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Forwards with no arguments and no state check. Nothing here stops a call before any load.
     */
    public final void showInterstitial() throws zzfev {
        try {
            adapter.showInterstitial();
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Boxes the Context the same way as onContextChanged before the call.
     */
    public final void showRewardedAd(Context context) throws zzfev {
        try {
            adapter.showRewardedAd(ObjectWrapperHelper.wrap(context));
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    public final void showAppOpenAd(Context context) throws zzfev {
        try {
            adapter.showAppOpenAd(ObjectWrapperHelper.wrap(context));
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Forwards destroy without clearing the adapter field, so later calls still reach the same
     * adapter.
     */
    public final void destroy() throws zzfev {
        try {
            adapter.destroy();
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * A failing check throws zzfev instead of reporting false, so callers cannot read an exception
     * as "not initialized".
     */
    public final boolean isInitialized() throws zzfev {
        try {
            return adapter.isInitialized();
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Returns the adapter's answer unchanged. As with isInitialized, a failure throws rather than
     * yielding false.
     */
    public final boolean hasNativeOptions() throws zzfev {
        try {
            return adapter.hasNativeOptions();
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Returns the adapter's result directly, without a null check of its own.
     */
    public final InstallAdMapper getInstallAdMapper() throws zzfev {
        try {
            return adapter.getInstallAdMapper();
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    public final ContentAdMapper getContentAdMapper() throws zzfev {
        try {
            return adapter.getContentAdMapper();
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Unwraps the adapter's boxed view and casts it. If the boxed object is not a View, the
     * ClassCastException is raised inside the try and also becomes zzfev.
     */
    public final View getView() throws zzfev {
        try {
            return (View) ObjectWrapperHelper.unwrap(adapter.getView());
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    public final zzdq getVideoController() throws zzfev {
        try {
            return adapter.getVideoController();
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Nothing is cached, so each call asks the adapter again.
     */
    public final AdMetadata getAdMetadata() throws zzfev {
        try {
            return adapter.getAdMetadata();
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    public final NativeAdMapper getNativeAdMapper() throws zzfev {
        try {
            return adapter.getNativeAdMapper();
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * This getter and getSdkVersion both return a zzbsd straight from the adapter, without
     * comparing or parsing it.
     */
    public final zzbsd getAdapterVersion() throws zzfev {
        try {
            return adapter.getAdapterVersion();
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    public final zzbsd getSdkVersion() throws zzfev {
        try {
            return adapter.getSdkVersion();
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Forwards resume, and pause at the end of the class forwards the opposite call. The wrapper
     * keeps no flag recording which ran last.
     */
    public final void resume() throws zzfev {
        try {
            adapter.resume();
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Wraps the Context and forwards the request, listener and adJson to the adapter's
     * rewarded-video setup.
     */
    public final void initializeRewardedVideo(Context context, zzl request, String adUnitId, RewardedVideoListener listener, String adJson) throws zzfev {
        try {
            adapter.initializeRewardedVideo(ObjectWrapperHelper.wrap(context), request, null, listener, adJson);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Only the Context is wrapped; the listener and list go through untouched.
     */
    public final void initialize(Context context, InitializationListener listener, List list) throws zzfev {
        try {
            adapter.initialize(ObjectWrapperHelper.wrap(context), listener, list);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    public final void initializeWithAdUnits(Context context, RewardedVideoListener listener, List list) throws zzfev {
        try {
            adapter.initializeWithAdUnits(ObjectWrapperHelper.wrap(context), listener, list);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Takes no Context, so nothing is wrapped; the request and adUnitId go straight through.
     */
    public final void loadRewardedVideo(zzl request, String adUnitId) throws zzfev {
        try {
            adapter.loadRewardedVideo(request, adUnitId);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Wraps the Context and forwards the request, ad unit id and listener in the same order.
     */
    public final void loadRewardedAd(Context context, zzl request, String adUnitId, AdapterListener listener) throws zzfev {
        try {
            adapter.loadRewardedAd(ObjectWrapperHelper.wrap(context), request, adUnitId, listener);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * The size and request come before adUnitId and adJson. Both are Strings, so swapping them
     * would still compile.
     */
    public final void loadBannerAd(Context context, zzq adSize, zzl request, String adUnitId, String adJson, AdapterListener listener) throws zzfev {
        try {
            adapter.loadBannerAd(ObjectWrapperHelper.wrap(context), adSize, request, adUnitId, adJson, listener);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Uses the same argument order as loadBannerAd, routed to the interscroller load.
     */
    public final void loadInterscrollerAd(Context context, zzq adSize, zzl request, String adUnitId, String adJson, AdapterListener listener) throws zzfev {
        try {
            adapter.loadInterscrollerAd(ObjectWrapperHelper.wrap(context), adSize, request, adUnitId, adJson, listener);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Same as loadBannerAd but without a size argument.
     */
    public final void loadInterstitialAd(Context context, zzl request, String adUnitId, String adJson, AdapterListener listener) throws zzfev {
        try {
            adapter.loadInterstitialAd(ObjectWrapperHelper.wrap(context), request, adUnitId, adJson, listener);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * The native options and list are forwarded unchanged after the listener.
     */
    public final void loadNativeAd(Context context, zzl request, String adUnitId, String adJson, AdapterListener listener, zzbfw nativeOptions, List list) throws zzfev {
        try {
            adapter.loadNativeAd(ObjectWrapperHelper.wrap(context), request, adUnitId, adJson, listener, nativeOptions, list);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Same shape as loadRewardedAd, used for rewarded interstitials.
     */
    public final void loadRewardedInterstitialAd(Context context, zzl request, String adUnitId, AdapterListener listener) throws zzfev {
        try {
            adapter.loadRewardedInterstitialAd(ObjectWrapperHelper.wrap(context), request, adUnitId, listener);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Same shape as loadRewardedAd, used for app-open ads.
     */
    public final void loadAppOpenAd(Context context, zzl request, String adUnitId, AdapterListener listener) throws zzfev {
        try {
            adapter.loadAppOpenAd(ObjectWrapperHelper.wrap(context), request, adUnitId, listener);
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    /**
     * Shows with a wrapped Context, unlike showInterstitial and showVideoAd, which take no
     * arguments.
     */
    public final void showWithContext(Context context) throws zzfev {
        try {
            adapter.showWithContext(ObjectWrapperHelper.wrap(context));
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    public final void showVideoAd() throws zzfev {
        try {
            adapter.showVideoAd();
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }

    public final void pause() throws zzfev {
        try {
            adapter.pause();
            return;
        } catch (Throwable e) {
            throw new zzfev(e);
        }
    }
}
