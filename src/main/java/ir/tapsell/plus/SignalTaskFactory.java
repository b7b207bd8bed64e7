/*
 * Creates a SignalTask on each create call from an IdentifiedTask, an executor, and a signal
 * source and cache made by SignalSourceFactory and SignalCacheFactory, to which those providers
 * are cast.
 */
package ir.tapsell.plus;

public final class SignalTaskFactory implements Supplier2 {
  private final InstanceProvider stateProvider;
  private final InstanceProvider executorProvider;
  private final InstanceProvider sourceProvider;

  private final InstanceProvider cacheProvider;

  public SignalTaskFactory(InstanceProvider stateProvider, InstanceProvider executorProvider, InstanceProvider sourceProvider, InstanceProvider cacheProvider) {
    this.stateProvider = stateProvider;
    this.executorProvider = executorProvider;
    this.sourceProvider = sourceProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public final Object create() {
    IdentifiedTask state = (IdentifiedTask) stateProvider.create();
    ListeningExecutorService executor = (ListeningExecutorService) executorProvider.create();
    SignalSource source = ((SignalSourceFactory) sourceProvider).create();
    SignalCache cache = ((SignalCacheFactory) cacheProvider).create();
    // The constructor takes the cache before the source, the reverse of the provider order above.
    return new SignalTask(state, executor, cache, source);
  }
}
