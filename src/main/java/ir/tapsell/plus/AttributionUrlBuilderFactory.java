/*
 * Assembles an AttributionUrlBuilder on each create call from a Context, shared util, ad
 * configuration, settings store, IO executor and scheduled executor drawn from its providers, plus
 * the shared default executor. The context and util providers are cast to ContextFactory and
 * SharedUtilFactory, so wiring other types there makes create throw ClassCastException.
 */
package ir.tapsell.plus;

import android.content.Context;

import com.google.android.gms.ads.internal.util.zzg;

import java.util.concurrent.ScheduledExecutorService;

public final class AttributionUrlBuilderFactory implements Supplier2 {
    private final InstanceProvider contextProvider;
    private final InstanceProvider utilProvider;
    private final InstanceProvider adProvider;
    private final InstanceProvider settingsProvider;
    private final InstanceProvider configProvider;
    private final InstanceProvider ioExecutorProvider;
    private final InstanceProvider executorProvider;

    public AttributionUrlBuilderFactory(InstanceProvider contextProvider, InstanceProvider utilProvider, InstanceProvider adProvider, InstanceProvider settingsProvider,
                      InstanceProvider configProvider, InstanceProvider ioExecutorProvider, InstanceProvider executorProvider) {
        this.contextProvider = contextProvider;
        this.utilProvider = utilProvider;
        this.adProvider = adProvider;
        this.settingsProvider = settingsProvider;
        this.configProvider = configProvider;
        this.ioExecutorProvider = ioExecutorProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object create() {
        Context context = ((ContextFactory) contextProvider).getContext();
        zzg util = ((SharedUtilFactory) utilProvider).create();
        AdConfiguration ad = (AdConfiguration) adProvider.create();
        SettingsStore settings = (SettingsStore) settingsProvider.create();
        // The main executor comes from SharedExecutors.DEFAULT, not from a provider, and is
        // checked against null before use.
        ListeningExecutorService mainExecutor = SharedExecutors.DEFAULT;
        Checks.checkNotNull(mainExecutor);
        ListeningExecutorService ioExecutor = (ListeningExecutorService) ioExecutorProvider.create();
        ScheduledExecutorService scheduledExecutor = (ScheduledExecutorService) executorProvider.create();
        // Both ListeningExecutorService arguments share a type, so swapping main and IO here would
        // still compile while handing each slot the wrong pool.
        return new AttributionUrlBuilder(context, util, ad, settings, mainExecutor, ioExecutor, scheduledExecutor);
    }
}
