/*
 * Caches one app set ID TaskResult behind a single lock, fetching it from an AppSetIdProvider that
 * is created from the context on first use. getAppSetIdInfo first runs a non-forced refresh, so an
 * empty or failed cache triggers a new fetch, then reads the cached result under the same lock.
 */
package ir.tapsell.plus;

import android.content.Context;

public abstract class AppSetIdCache {
    private static final Object lock = new Object();
    /**
     * Public and static, so a provider can be assigned before first use; refreshAppSetId creates
     * one only while this is still null.
     */
    public static AppSetIdProvider appSetIdClient;
    static TaskResult appSetIdInfo;

    public static TaskResult getAppSetIdInfo(Context context) {
        refreshAppSetId(context, false);
        TaskResult info;
        synchronized (lock) {
            info = appSetIdInfo;
        }
        return info;
    }

    public static void refreshAppSetId(Context context, boolean forceRefresh) {
        synchronized (lock) {
            if (appSetIdClient == null) {
                appSetIdClient = AppSetIdProviders.create(context);
            }
            TaskResult current = appSetIdInfo;
            // Request again when nothing is cached, the last request failed, or a refresh is forced.
            if (current == null || (current.isComplete() && !appSetIdInfo.isSuccessful())) {
                appSetIdInfo = ((AppSetIdProvider) ArgumentChecks.checkNotNull(appSetIdClient, "the appSetIdClient shouldn't be null")).fetchAppSetIdInfo();
            } else {
                // A forced refresh replaces only a complete result, so a request still in flight
                // is kept and no second request is started alongside it.
                if (forceRefresh) {
                    if (appSetIdInfo.isComplete()) {
                        appSetIdInfo = ((AppSetIdProvider) ArgumentChecks.checkNotNull(appSetIdClient, "the appSetIdClient shouldn't be null")).fetchAppSetIdInfo();
                    }
                }
            }
        }
    }
}
