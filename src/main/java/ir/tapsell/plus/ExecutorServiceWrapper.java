/*
 * Adapts a plain ExecutorService to the listening executor base by forwarding execute, shutdown,
 * shutdownNow, awaitTermination and the state queries unchanged to the single delegate it holds
 * for its lifetime.
 */
package ir.tapsell.plus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

class ExecutorServiceWrapper extends ListeningAbstractExecutorService {
    private final ExecutorService delegate;

    ExecutorServiceWrapper(ExecutorService executorService) {
        // getClass rejects a null executor at construction with NullPointerException, instead of
        // failing later on the first forwarded call.
        executorService.getClass();
        this.delegate = executorService;
    }

    @Override // java.util.concurrent.ExecutorService
    public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return this.delegate.awaitTermination(timeout, unit);
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable command) {
        this.delegate.execute(command);
    }

    @Override // java.util.concurrent.ExecutorService
    public final boolean isShutdown() {
        return this.delegate.isShutdown();
    }

    @Override // java.util.concurrent.ExecutorService
    public final boolean isTerminated() {
        return this.delegate.isTerminated();
    }

    @Override // java.util.concurrent.ExecutorService
    public final void shutdown() {
        this.delegate.shutdown();
    }

    @Override // java.util.concurrent.ExecutorService
    public final List shutdownNow() {
        // Returns the delegate's list of tasks that never started, without a type parameter.
        return this.delegate.shutdownNow();
    }

    @Override // java.lang.Object
    public final String toString() {
        ExecutorService executorService = this.delegate;
        // Appends the delegate's own string in brackets to the base description, so logs show
        // which executor is wrapped.
        return super.toString() + "[" + executorService + "]";
    }
}
