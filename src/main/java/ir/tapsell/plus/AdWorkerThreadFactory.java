/*
 * Builds threads for a worker pool and gives each a readable name made from a fixed label and a
 * running number.
 */
package ir.tapsell.plus;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class AdWorkerThreadFactory implements ThreadFactory {
    /**
     * Starts at 1, so the first thread is numbered 1. The counter is atomic, so concurrent calls
     * still get distinct numbers.
     */
    private final AtomicInteger threadCount;
    final String name;

    AdWorkerThreadFactory(String str) {
        name = str;
        threadCount = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // For example, with name "io" the first two threads are named "AdWorker(io) #1" and
        // "AdWorker(io) #2".
        int andIncrement = threadCount.getAndIncrement();
        StringBuilder builder = new StringBuilder("AdWorker(");
        builder.append(name);
        builder.append(") #");
        builder.append(andIncrement);
        return new Thread(runnable, builder.toString());
    }
}
