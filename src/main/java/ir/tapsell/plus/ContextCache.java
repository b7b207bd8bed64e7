/*
 * Keeps a weak-keyed map and submits a ContextCacheTask for this cache and a context on the shared
 * executor.
 */
package ir.tapsell.plus;

import android.content.Context;

import java.util.WeakHashMap;
import java.util.concurrent.Future;

public final class ContextCache {
    private final WeakHashMap cache = new WeakHashMap<>();

    static WeakHashMap getCache(ContextCache contextCache) {
        return contextCache.cache;
    }

    public final Future submitWarmUp(final Context ctx) {
        return AdExecutors.executor.submitTask(new ContextCacheTask(this, ctx));
    }

}
