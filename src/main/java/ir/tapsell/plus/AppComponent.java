/*
 * Builds the component's provider graph and keeps it in final fields. The constructor creates each
 * InstanceProvider from a factory that takes providers assigned earlier as its inputs, and wraps
 * some of them in SingletonProvider.of. getScheduler and getAdLoader resolve their providers
 * through zzb() and cast the result. The static accessors return the stored providers of a given
 * component to other code in the package.
 */
package ir.tapsell.plus;

import android.app.Application;

final class AppComponent extends AbstractAppComponent {
  /**
   * Field initializers run before the constructor body, so self is already set when
   * ListenerFactory receives it, and getSelf can return the component from outside.
   */
  private final AppComponent self = this;

  private final InstanceProvider context;
  private final InstanceProvider timer;
  private final InstanceProvider clock;
  private final InstanceProvider repository;
  private final InstanceProvider prefs;

  private final InstanceProvider listener;
  private final InstanceProvider scheduler;
  private final InstanceProvider cacheStore;
  private final InstanceProvider fetcher;
  private final InstanceProvider coordinator;
  private final InstanceProvider sessionManager;
  private final InstanceProvider adLoader;

  AppComponent(Application app, ComponentConfig config) {
    // === Context ===
    context = InstanceFactory.create(app);

    // === Preferences ===
    prefs = SingletonProvider.of(new PrefsFactory(context));

    // === Clock ===
    clock = SingletonProvider.of(ClockFactory.getInstance());

    // === Listener ===
    listener = new ListenerFactory(self);

    // === AdScheduler ===
    ExecutorProvider schedulerExecutor = ExecutorFactory.getInstance();
    // The scheduler needs listener, so listener must be assigned first. Java rejects reading a
    // blank final field before it is definitely assigned, so reordering these blocks fails to
    // compile instead of passing null.
    scheduler = SingletonProvider.of(new SchedulerFactory(listener, schedulerExecutor));

    // === Cache component ===
    cacheStore = new CacheStoreFactory(context);
    fetcher = new FetcherFactory(context, cacheStore, prefs);

    // === Timer ===
    ExecutorProvider timerExecutor = ExecutorFactory.getInstance();
    timer = SingletonProvider.of(new TimerFactory(timerExecutor));

    // === Repository ===
    ExecutorProvider journalRepoExecutor = ExecutorFactory.getInstance();
    repository = new RepositoryFactory(context, prefs, journalRepoExecutor);

    // === Coordinator ===
    coordinator = new CoordinatorFactory(timer, repository, prefs);

    // === SessionManager ===
    DeviceInfoProvider deviceInfo = DeviceInfoFactory.getInstance();
    ExecutorProvider ioExecutor = ExecutorFactory.getInstance();
    // Takes nine inputs, all assigned in the blocks above. adLoader in turn needs this provider
    // and scheduler, which is why it comes last.
    sessionManager = new SessionManagerFactory(context, clock, deviceInfo, ioExecutor, prefs, scheduler, fetcher, coordinator, timer);

    // === AdLoader ===
    adLoader = SingletonProvider.of(new AdLoaderFactory(prefs, sessionManager, scheduler));
  }

  // Static accessors for the component and its providers.
  static AppComponent getSelf(AppComponent component) {
    return component.self;
  }

  static InstanceProvider getContext(AppComponent component) {
    return component.context;
  }

  static InstanceProvider getTimer(AppComponent component) {
    return component.timer;
  }

  static InstanceProvider getClock(AppComponent component) {
    return component.clock;
  }

  static InstanceProvider getRepository(AppComponent component) {
    return component.repository;
  }

  static InstanceProvider getPrefs(AppComponent component) {
    return component.prefs;
  }

  @Override
  public final AdScheduler getScheduler() {
    // The cast takes whatever the scheduler provider yields. A factory that produced another type
    // would throw ClassCastException here, not at construction.
    return (AdScheduler) scheduler.zzb();
  }

  @Override
  public final AdLoader getAdLoader() {
    return (AdLoader) adLoader.zzb();
  }
}
