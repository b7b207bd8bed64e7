/*
 * Produces ad responses and ad dictionaries as futures whose steps run on the injected executor.
 * requestAd and requestSignals each give buildAdRequest two loaders and an encoder. The first
 * loader's result is encoded. If that chain ends in a zzdzp error, the second loader's result is
 * encoded instead. loadDictionary passes a JSON object through the AFMA_getAdDictionary query
 * handler.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzbwa;
import com.google.android.gms.internal.ads.zzcbt;
import com.google.android.gms.internal.ads.zzdzp;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public final class AdRequestHandler {
    private final HU0 adRequestStore;

    private final Mn1 executor;

    private final vx1 clientProvider;

    private final ef1 settingsProvider;

    private final Context context;

    private final zzcbt versionInfo;

    public AdRequestHandler(Mn1 executor, HU0 adRequestStore, vx1 clientProvider, ef1 settingsProvider, Context context, zzcbt versionInfo) {
        this.executor = executor;
        this.adRequestStore = adRequestStore;
        this.clientProvider = clientProvider;
        this.settingsProvider = settingsProvider;
        this.context = context;
        this.versionInfo = versionInfo;
    }

    private final ListenableFuture buildAdRequest(zzbwa request, ZU0 cachedLoader, ZU0 uncachedLoader, hn1 encoder) {
        ListenableFuture cachedAd;
        String cachedUrl = request.d;
        zzt.zzp();
        // When zzB accepts request.d, the first loader is never called. The first path then starts
        // from a zzdzp(1) value, which is the error type the fallback below handles.
        if (com.google.android.gms.ads.internal.util.zzt.zzB(cachedUrl)) {
            cachedAd = Cn1.g(new zzdzp(1));
        } else {
            ListenableFuture loaded = cachedLoader.a(request);
            Class<ExecutionException> exceptionType = ExecutionException.class;
            Mn1 loaderExecutor = this.executor;
            cachedAd = Cn1.f(loaded, exceptionType, YU0.a, loaderExecutor);
        }

        ListenableFuture encodedCached = Cn1.n(rn1.B(cachedAd), encoder, this.executor);
        // on failure of the first path, retry through the second loader
        ListenableFuture result = Cn1.f(encodedCached, zzdzp.class, (error) -> {
            ListenableFuture uncachedAd = uncachedLoader.a(request);
            Mn1 fallbackExecutor = this.executor;
            return Cn1.n(uncachedAd, encoder, fallbackExecutor);
        }, this.executor);
        return result;
    }

    public final ListenableFuture requestAd(zzbwa request) {
        UU0 encoder = new UU0(request);
        HU0 store = this.adRequestStore;
        // The uid is read here, on the thread serving the call, and captured by the lambda. The
        // fallback loader runs later on the executor, where Binder.getCallingUid would no longer
        // report this caller.
        int callingUid = Binder.getCallingUid();
        // The store's b method is the first path. The client's g3, given the caller's uid, is the
        // fallback.
        return this.buildAdRequest(request, req -> store.b(req), req -> ((kW0) this.clientProvider.zzb()).g3(req, callingUid), encoder);
    }

    public final ListenableFuture loadDictionary(JSONObject dictionary) {
        Kl0 dictionaryQueryHandler = zzt.zzf()
                .a(this.context, this.versionInfo, this.settingsProvider)
                .a("AFMA_getAdDictionary", Rl0.b, Op0 :: new);
        return Cn1.n(rn1.B(Cn1.h(dictionary)), dictionaryQueryHandler, this.executor);
    }

    public final ListenableFuture requestSignals(zzbwa request) {
        RU0 encoder = RU0.a;
        // Both paths look up by req.h alone. RU0.a is one shared encoder, where requestAd builds a
        // new UU0 for each request.
        return this.buildAdRequest(request, req -> this.adRequestStore.c(req.h), req -> ((kW0) this.clientProvider.zzb()).j3(req.h), encoder);
    }

}
