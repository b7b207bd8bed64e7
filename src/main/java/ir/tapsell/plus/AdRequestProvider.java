/*
 * Builds one ad request per get call by resolving six dependencies and passing their products into
 * a request builder taken from the ads component. Four dependencies are cast to concrete module
 * types and asked for their product directly. The component and the monitor go through the generic
 * resolve call instead. Each constructor argument must therefore be of the type its cast expects,
 * or get throws ClassCastException.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.client.zzba;

public final class AdRequestProvider  implements  Supplier2 {

  public AdRequestProvider(Dependency componentDependency, Dependency paramsDependency, Dependency signalsDependency,
      Dependency loaderDependency, Dependency configDependency, Dependency monitorDependency) {
    this.componentDependency = componentDependency;
    this.paramsDependency = paramsDependency;
    this.signalsDependency = signalsDependency;
    this.loaderDependency = loaderDependency;
    this.configDependency = configDependency;
    this.monitorDependency = monitorDependency;
  }

  @Override
  public final Object get() {
    // The casts run on every get, not in the constructor, so a mismatched dependency only fails
    // once a request is built.
    AdsComponent component = (AdsComponent) componentDependency.resolve();
    RequestParams params = ((RequestParamsModule) paramsDependency).provideParams();
    SignalSet signals = ((SignalsModule) signalsDependency).provideSignals();
    LoaderSettings loader = ((LoaderModule) loaderDependency).provideLoader();
    AdConfig config = ((AdConfigModule) configDependency).provideConfig();
    PerformanceMonitor monitor = (PerformanceMonitor) monitorDependency.resolve();

    RequestBuilder builder = component.newRequestBuilder();
    builder.withSettings(params.settings());
    builder.withSignals(signals);
    builder.withLoader(loader);
    // The tracker, config holder and options modules are made new on each call with a null extra
    // argument instead of coming from the injected dependencies; only the config inside the holder
    // is injected.
    builder.withTracker(new TrackerModule(null));
    builder.withConfig(new AdConfigHolder(config, null));
    builder.withOptions(new OptionsModule(null));
    FeatureFlag flag = FeatureFlags.monitoringEnabled;
    // The monitor is attached only while the feature flag is on
    if ((Boolean) zzba.zzc().a(flag)) {
      builder.withMonitor(MonitorModules.from(monitor));
    }
    AdRequest request = builder.build().adRequest();
    ProviderChecks.checkNotNull(request);
    return request;
  }

  private final Dependency componentDependency;
  private final Dependency paramsDependency;
  private final Dependency signalsDependency;
  private final Dependency loaderDependency;
  private final Dependency configDependency;
  private final Dependency monitorDependency;
}
