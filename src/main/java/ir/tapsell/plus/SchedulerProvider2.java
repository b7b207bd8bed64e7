/*
 * Builds a new ScheduledService on each get() from a context, a scheduled executor and a logger
 * taken from the injected providers, plus a TaskFactory created on the spot. The context provider
 * has to be a ContextProvider, because getContext() is called on the cast.
 */
package ir.tapsell.plus;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

public final class SchedulerProvider2 implements Supplier2 {
    private final InstanceProvider contextProvider;
    private final InstanceProvider executorProvider;
    private final InstanceProvider factoryProvider;
    private final InstanceProvider loggerProvider;

    public SchedulerProvider2(InstanceProvider contextProvider, InstanceProvider executorProvider, InstanceProvider factoryProvider, InstanceProvider loggerProvider) {
        this.contextProvider = contextProvider;
        this.executorProvider = executorProvider;
        this.factoryProvider = factoryProvider;
        this.loggerProvider = loggerProvider;
    }

    @Override // ir.tapsell.plus.Supplier2
    public final Object get() {
        Context context = ((ContextProvider) this.contextProvider).getContext();
        ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) this.executorProvider.get();
        // A new TaskFactory is created on every call instead of being taken from a provider.
        TaskFactory taskFactory = new TaskFactory();
        AdLogger logger = (AdLogger) this.loggerProvider.get();
        return new ScheduledService(context, scheduledExecutorService, taskFactory, logger);
    }
}
