/*
 * Supplier2 that builds a new TaskScheduler on every get(), pairing the ProviderValue from
 * taskProvider with the Executor from executorProvider.
 */
package ir.tapsell.plus;

import java.util.concurrent.Executor;

public final class SchedulerProvider implements Supplier2 {
  private final ValueProvider taskProvider;

  private final ValueProvider executorProvider;

  public SchedulerProvider(ValueProvider taskProvider, ValueProvider executorProvider) {
    this.taskProvider = taskProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public final Object get() {

    // Both providers are queried on each call, so the values they return at that moment go into
    // the new scheduler.
    ProviderValue tasksProvider2 = (ProviderValue) this.taskProvider.get();
    Executor sequentialExecutor = (Executor)
        executorProvider.get();

    return new TaskScheduler(tasksProvider2, sequentialExecutor);
  }
}
