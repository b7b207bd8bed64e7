/*
 * Supplies a new AdRequestHandler on each zzb call, assembling it from the shared background
 * executor and from values obtained through the injected providers. Most providers are cast to a
 * concrete provider type before being asked for their value. Each one must therefore be wired with
 * the matching implementation, or the cast fails when zzb runs. The handler receives its six
 * dependencies in a fixed constructor order.
 */
package ir.tapsell.plus;

import android.content.Context;

import com.google.android.gms.internal.ads.zzcbt;

public final class AdSessionFactory implements Supplier2 {
    private final InstanceProvider executorProvider;
    private final InstanceProvider componentProvider;
    private final InstanceProvider lazyValueProvider;
    private final InstanceProvider timeSourceProvider;
    private final InstanceProvider contextProvider;
    private final InstanceProvider infoProvider;

    public AdSessionFactory(InstanceProvider executorProvider, InstanceProvider componentProvider, InstanceProvider lazyValueProvider,
                            InstanceProvider timeSourceProvider, InstanceProvider contextProvider, InstanceProvider infoProvider) {
        this.executorProvider = executorProvider;
        this.componentProvider = componentProvider;
        this.lazyValueProvider = lazyValueProvider;
        this.timeSourceProvider = timeSourceProvider;
        this.contextProvider = contextProvider;
        this.infoProvider = infoProvider;
    }

    @Override
    public final AdRequestHandler zzb() {

        TaskExecutor executorService = ExecutorHolder.background;
        // Fails fast if the shared background executor has not been set before a handler is built.
        DaggerChecks.checkNotNull(executorService);

        RequestComponent component = ((RequestComponentFactory) this.componentProvider).zzb();

        // The provider is wrapped rather than invoked here, so the handler receives a LazyValue
        // instead of an already built value.
        LazyValue linkInfoMaker = LazyValues.of(this.lazyValueProvider);

        TimeProvider timeProvider = (TimeProvider) this.timeSourceProvider.zzb();

        Context context = ((ContextProvider) this.contextProvider).getContext();

        zzcbt versionInfo = ((VersionInfoProvider) this.infoProvider).getVersionInfo();

        return new AdRequestHandler(executorService, component,
                linkInfoMaker, timeProvider, context, versionInfo);
    }
}
