/*
 * Reports the result of one app-open ad load back through its AppOpenAdLoader. Both outcomes lock
 * the loader, clear its pending load, notify the LoadResultCallback and complete the TraceEvent.
 * When tracing is on and a recorder exists, the event goes to the TraceRecorder, which is then
 * flushed; otherwise the event is built and sent to the loader's TraceReporter. On success, a
 * feature flag decides whether the loader's ad listener is also attached to the ad's event
 * emitter.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.client.zze;

final class AppOpenLoadCallback implements LoadCallback {
    final LoadResultCallback callback;
    final AppOpenAdLoader loader;
    final TraceRecorder javaAdLoader;
    final AppOpenRequest request;
    final TraceEvent listener;

    AppOpenLoadCallback(AppOpenAdLoader loader, LoadResultCallback callback, TraceRecorder javaAdLoader, TraceEvent listener, AppOpenRequest request) {
        this.loader = loader;
        this.callback = callback;
        this.javaAdLoader = javaAdLoader;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public final void onSuccess(Object object) {
        AppOpenAd interstitial = (AppOpenAd) object;
        // Holding the loader's lock makes clearing the pending load and the notifications that
        // follow a single step for any other code synchronizing on the same loader.
        synchronized (loader) {
            AppOpenAdLoader.setPendingLoad(loader, null);
            FeatureFlag flag = Flags.APP_OPEN_EVENT_FORWARDING;
            if (((Boolean) zzba.zzc().get(flag)).booleanValue()) {
                interstitial.getEventEmitter().addListener(AppOpenAdLoader.getAdListener(loader));
            }
            callback.onLoaded(interstitial);
            // With a recorder, the response id and adapter info are set on the recorder; in the
            // else branch the same values go onto the event itself before it is built.
            if (((Boolean) TraceFlags.TRACING.value()).booleanValue() && javaAdLoader != null) {
                javaAdLoader.setResponseId(interstitial.getResponseInfo().responseId);
                javaAdLoader.setAdapterInfo(interstitial.getTransaction().getInfo());
                TraceEvent listener = this.listener;
                listener.setSuccess(true);
                javaAdLoader.add(listener);
                javaAdLoader.flush();
            } else {
                TraceReporter adInspector = AppOpenAdLoader.getTraceReporter(loader);
                TraceEvent listener = this.listener;
                listener.setResponseId(interstitial.getResponseInfo().responseId);
                listener.setAdapterInfo(interstitial.getTransaction().getInfo());
                listener.setSuccess(true);
                adInspector.report(listener.build());
            }
        }
    }

    @Override
    public final void onFailure(Throwable throwable) {
        // The current ad component, when present, picks both the error mapping and which listener
        // hears the failure; with none, a generic mapping from the throwable is used.
        AppOpenAdComponent responseInfo = (AppOpenAdComponent) AppOpenAdLoader.getAdHolder(loader).getCurrent();
        zze zze;
        if (responseInfo == null) {
            zze = AdErrors.fromThrowable(throwable, null);
        } else {
            zze = responseInfo.getErrorMapper().map(throwable);
        }
        synchronized (loader) {
            AppOpenAdLoader.setPendingLoad(loader, null);

            if (responseInfo != null) {
                responseInfo.getAdListener().onAdFailedToLoad(zze);
                FeatureFlag flag = Flags.APP_OPEN_EVENT_FORWARDING;
                if (((Boolean) zzba.zzc().get(flag)).booleanValue()) {
                    AppOpenAdLoader.getExecutor(loader).execute(new FailureNotifier(this, zze));
                }
            } else {
                // With no current component, the loader's own listener is told, and a component is
                // built from the request only to fire its load-failed event.
                AppOpenAdLoader.getAdListener(loader).onAdFailedToLoad(zze);
                ((AppOpenComponent) AppOpenAdLoader.buildComponent(loader, request).build()).getEvents().getLoadListener().onLoadFailed();
            }
            // The error is logged and callback.onFailed runs on both branches, before the trace
            // event is finished.
            FailureLogger.log(zze.zza, throwable, "AppOpenAdLoader.onFailure");
            callback.onFailed();
            if (((Boolean) TraceFlags.TRACING.value()).booleanValue() && javaAdLoader != null) {
                javaAdLoader.setError(zze);
                TraceEvent listener = this.listener;
                listener.setThrowable(throwable);
                listener.setSuccess(false);
                javaAdLoader.add(listener);
                javaAdLoader.flush();
            } else {
                TraceReporter adInspector = AppOpenAdLoader.getTraceReporter(loader);
                TraceEvent listener = this.listener;
                listener.setError(zze);
                listener.setThrowable(throwable);
                listener.setSuccess(false);
                adInspector.report(listener.build());
            }
        }
    }
}
