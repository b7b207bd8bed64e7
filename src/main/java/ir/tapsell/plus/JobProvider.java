/*
 * Builds a new Job on every zzb() call. It creates a fresh JobTracker and resolves the retry
 * count, context, buffer pool, scheduled executor and user agent from the stored providers. Each
 * provider is cast to the provider type it is expected to be. The task executor is taken from
 * DefaultExecutors.
 */
package ir.tapsell.plus;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

public final class JobProvider implements Supplier2 {
    private final ObjectProvider tracker;
    private final ObjectProvider retryLimit;
    private final ObjectProvider contextProvider;
    private final ObjectProvider bufferPool;
    private final ObjectProvider executorProvider;
    private final ObjectProvider config;
    private final ObjectProvider userAgentProvider;

    public JobProvider(ObjectProvider tracker, ObjectProvider retryLimit, ObjectProvider contextProvider, ObjectProvider bufferPool, ObjectProvider executorProvider, ObjectProvider config, ObjectProvider userAgentProvider) {
        this.tracker = tracker;
        this.retryLimit = retryLimit;
        this.contextProvider = contextProvider;
        this.bufferPool = bufferPool;
        this.executorProvider = executorProvider;
        this.config = config;
        this.userAgentProvider = userAgentProvider;
    }

    @Override
    public final Object zzb() {
        JobTracker jobTracker = new JobTracker();
        // Each provider is cast to a specific provider type. Passing a provider of another kind to
        // the constructor fails with ClassCastException only when zzb() runs.
        int retries = ((IntProvider) this.retryLimit).zzb();
        Context context = ((ContextProvider) this.contextProvider).getContext();
        BufferPool pool = (BufferPool) this.bufferPool.zzb();
        ScheduledExecutorService service = (ScheduledExecutorService) this.executorProvider.zzb();
        // The executor is read from a static field on each call, so it must be set before the
        // first Job is built. The null check guards it before it reaches Job.
        TaskExecutor executor = DefaultExecutors.executor;
        Checks.checkNotNull(executor);
        String userAgent = ((StringProvider) this.userAgentProvider).getString();
        // Arguments follow the order of the Job constructor, and the tracker is created here
        // rather than resolved, so each Job gets its own.
        return new Job(jobTracker, retries, context, pool, service, executor, userAgent);
    }
}
