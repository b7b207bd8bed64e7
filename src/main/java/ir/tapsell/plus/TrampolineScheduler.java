/*
 * Each worker keeps a priority queue ordered by execution time and then sequence number, plus a
 * work-in-progress counter that decides which calling thread drains it. Only the call that raises
 * the counter from zero runs tasks. Other calls just enqueue and return a handle that can cancel
 * their entry. Delayed tasks are wrapped so they sleep on the draining thread until due, which
 * holds back every later task in the queue meanwhile. Disposing the worker stops draining and
 * clears the queue at the next check.
 */
package ir.tapsell.plus;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scheduler that runs work on the calling thread; tasks scheduled while another task runs are queued
 * and executed in time and submission order once it finishes.
 */
public final class TrampolineScheduler extends Scheduler {

    private static final TrampolineScheduler instance = new TrampolineScheduler();

    /**
     * Returns the singleton instance of this TrampolineScheduler.
     */
    public static TrampolineScheduler getInstance() {
        return instance;
    }
    TrampolineScheduler() {
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new TrampolineWorker();
    }

    /**
     * Queue entry ordered by time, with ties broken by sequence so tasks due together run in
     * submission order. For example, two entries at time 100 with sequences 3 and 4 run 3 first.
     */
    final static class ScheduledTask implements Comparable {
        final Runnable task;
        final long time;
        final int sequence;
        /**
         * Set by the cancel handle. An entry flagged here is skipped if it is still polled.
         */
        volatile boolean disposed;

        ScheduledTask(Runnable task, Long time, int sequence) {
            this.task = task;
            this.time = time;
            this.sequence = sequence;
        }

        public int compareWith(ScheduledTask o) {
            int v = ObjectHelper.compare(time, o.time);
            if (v == 0) {
                return ObjectHelper.compare(sequence, o.sequence);
            }
            return v;
        }

        @Override
        public int compareTo(Object other) {
            return compareWith((ScheduledTask) other);
        }

    }

    static final class DelayedTask implements Runnable {
        private final Runnable task;
        private final TrampolineWorker worker;
        private final long executeAt;

        DelayedTask(Runnable task, TrampolineWorker worker, long executeAt) {
            this.task = task;
            this.worker = worker;
            this.executeAt = executeAt;
        }

        @Override
        public void run() {
            if (worker.disposed) {
                return;
            }
            // Time left until due. Zero or less runs at once; for example, due at 1500 with now at
            // 1200 sleeps 300 ms first.
            long delay = executeAt - worker.now(TimeUnit.MILLISECONDS);

            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // On interrupt the flag is restored, the error is reported and the task is
                    // dropped.
                    Thread.currentThread().interrupt();
                    RxJavaPlugins.onError(e);
                    return;
                }
            }

            // Checked again because the worker may have been disposed during the sleep.
            if (worker.disposed) {
                return;
            }

            task.run();
        }
    }

    static final class TrampolineWorker extends Scheduler.Worker implements Disposable {

        final PriorityBlockingQueue queue;
        final AtomicInteger sequence;

        volatile boolean disposed;

        TrampolineWorker() {
            this.queue = new PriorityBlockingQueue();
            this.wip = new AtomicInteger();
            this.sequence = new AtomicInteger();
        }

        @Override
        public Disposable schedule(Runnable run) {
            return enqueue(run, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            // The absolute due time serves both as the queue ordering key and as the target of the
            // sleep inside DelayedTask.
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);

            return enqueue(new DelayedTask(run, this, execTime), execTime);
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        /**
         * Counts enqueue calls not yet absorbed by the drain loop. A nonzero value tells reentrant
         * or concurrent callers that another call is already draining.
         */
        private final AtomicInteger wip;

        Disposable enqueue(Runnable run, long execTime) {
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            ScheduledTask ts = new ScheduledTask(run, execTime, sequence.incrementAndGet());

            queue.add(ts);

            // Only the caller that moves wip from 0 to 1 drains. A task that schedules another
            // while running just bumps wip and returns, and the outer loop later runs the new
            // task.
            if (wip.getAndIncrement() == 0) {

                int missed = 1;
                for (; ; ) {

                    if (disposed) {
                        // Pending tasks are discarded once the worker is disposed.
                        queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }

                    ScheduledTask v = (ScheduledTask) queue.poll();

                    if (v == null) {
                        // On an empty queue, subtract the increments already seen; a nonzero
                        // result means more work arrived, so polling continues. For example,
                        // missed 1 with wip at 3 leaves 2 and loops again.
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return EmptyDisposable.INSTANCE;
                        }
                    } else if (!v.disposed) {
                        // Tasks run synchronously on the draining thread, one at a time.
                        v.task.run();
                    }
                }
            }

            // Non-draining callers get a handle that flags their entry and removes it from the
            // queue, so it will not run if it has not started yet.
            return Disposables.fromRunnable(new RemoveTask(ts));
        }

        final class RemoveTask implements Runnable {
            final ScheduledTask task;

            RemoveTask(ScheduledTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.disposed = true;
                queue.remove(task);
            }
        }

    }
}
