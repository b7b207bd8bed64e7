/*
 * Wires a TimedAdLoader from an AdLoader, a SignalLogger, a timeout Runnable and an Executor,
 * fetched from four providers on every create call.
 */
package ir.tapsell.plus;

import java.util.concurrent.Executor;

public final class TimedAdLoaderFactory implements Supplier2 {
    private final InstanceProvider adLoaderProvider;
    private final InstanceProvider signalLoggerProvider;
    private final InstanceProvider runnableProvider;
    private final InstanceProvider executorProvider;

    public TimedAdLoaderFactory(InstanceProvider adLoaderProvider, InstanceProvider signalLoggerProvider, InstanceProvider runnableProvider,
                         InstanceProvider executorProvider) {
        this.adLoaderProvider = adLoaderProvider;
        this.signalLoggerProvider = signalLoggerProvider;
        this.runnableProvider = runnableProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object create() {
        // The first three providers are cast to concrete factory types, called through create for
        // the loader but provide for the logger and runnable; any other InstanceProvider there
        // throws ClassCastException.
        AdLoader adLoader = ((AdLoaderFactory) adLoaderProvider).create();
        SignalLogger signalLogger = ((SignalLoggerFactory) signalLoggerProvider).provide();
        Runnable timeoutRunnable = ((TimeoutRunnableFactory) runnableProvider).provide();
        Executor executor = (Executor) executorProvider.create();
        return new TimedAdLoader(adLoader, signalLogger, timeoutRunnable, executor);
    }
}
