/*
 * Builds an ExecutorContext from the lazily held dependencies plus a handler and an executor read
 * from the static fields of ThreadResources. The application, ad client, session, config and data
 * are fetched through the generic obtain call. The event and code providers are instead cast to
 * their factory classes and asked to create a fresh tracker and code info on each create. The
 * handler and the executor each pass through FactoryChecks.requireNonNull before the context is
 * built.
 */
package ir.tapsell.plus;

import android.app.Application;
import android.os.Handler;

import java.util.concurrent.Executor;

public final class ExecutorContextFactory  implements  InstanceFactory {

  public ExecutorContextFactory(
      LazyDependency applicationProvider,
      LazyDependency adProvider,
      LazyDependency clockProvider,
      LazyDependency threadProvider,
      LazyDependency sessionProvider,
      LazyDependency configProvider,
      LazyDependency eventProvider,
      LazyDependency codeProvider,
      LazyDependency dataProvider) {
    this.applicationProvider = applicationProvider;
    this.adProvider = adProvider;
    this.clockProvider = clockProvider;
    this.threadProvider = threadProvider;
    this.sessionProvider = sessionProvider;
    this.configProvider = configProvider;
    this.eventProvider = eventProvider;
    this.codeProvider = codeProvider;
    this.dataProvider = dataProvider;
  }

  @Override
  public final ExecutorContext create() {
    // Every cast here assumes its provider yields the named type, so a wrong dependency throws
    // ClassCastException when create runs, not when the factory is built.
    Application application = (Application) this.applicationProvider.obtain();
    AdClient adClient = (AdClient) this.adProvider.obtain();
    Handler handler = ThreadResources.handler;
    FactoryChecks.requireNonNull(handler);
    Executor executor = ThreadResources.executor;
    FactoryChecks.requireNonNull(executor);
    SessionStore session = (SessionStore) this.sessionProvider.obtain();
    ConfigStore config = (ConfigStore) this.configProvider.obtain();
    // These two providers must be built as EventTrackerFactory and CodeInfoFactory instances,
    // since they are cast to those classes rather than obtained.
    EventTracker tracker = ((EventTrackerFactory) this.eventProvider).createTracker();
    CodeInfo code = ((CodeInfoFactory) this.codeProvider).createInfo();
    DataStore data = (DataStore) this.dataProvider.obtain();

    return new ExecutorContext(application, adClient, handler, executor, session, config, tracker, code, data);
  }

  private final LazyDependency applicationProvider;

  private final LazyDependency adProvider;

  private final LazyDependency clockProvider;

  private final LazyDependency threadProvider;

  private final LazyDependency sessionProvider;

  private final LazyDependency configProvider;

  private final LazyDependency eventProvider;

  private final LazyDependency codeProvider;

  private final LazyDependency dataProvider;
}
