/*
 * Executor service base in which every task is a ListenableTask, so every submit overload returns
 * a ListenableFuture. Subclasses supply execute and the lifecycle methods. AbstractExecutorService
 * wraps each submitted job through newTaskFor and then passes it to execute.
 */
package ir.tapsell.plus;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;

public abstract class ListeningAbstractExecutorService extends AbstractExecutorService implements ListenableExecutorService {
    @Override
    public final ListenableFuture submitListenable(Callable callable) {
        // The cast relies on super.submit returning the task object made by newTaskFor below.
        return (ListenableFuture) super.submit(callable);
    }

    @Override
    public final ListenableFuture submitListenableRunnable(Runnable runnable) {
        return (ListenableFuture) super.submit(runnable);
    }

    @Override // java.util.concurrent.AbstractExecutorService
    protected final RunnableFuture newTaskFor(Runnable runnable, Object obj) {
        // Pairs the runnable with a fixed result, which the future yields once the runnable has
        // completed normally.
        return ListenableTask.create(runnable, obj);
    }

    @Override // java.util.concurrent.AbstractExecutorService
    protected final RunnableFuture newTaskFor(Callable callable) {
        return new ListenableTask(callable);
    }

    @Override // java.util.concurrent.AbstractExecutorService, java.util.concurrent.ExecutorService
    public final Future submit(Runnable runnable) {
        return (ListenableFuture) super.submit(runnable);
    }

    @Override // java.util.concurrent.AbstractExecutorService, java.util.concurrent.ExecutorService
    public final Future submit(Callable callable) {
        return (ListenableFuture) super.submit(callable);
    }

    @Override // java.util.concurrent.AbstractExecutorService, java.util.concurrent.ExecutorService
    public final Future submit(Runnable runnable, Object obj) {
        return (ListenableFuture) super.submit(runnable, obj);
    }
}
