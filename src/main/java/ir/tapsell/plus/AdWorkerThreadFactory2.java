/*
 * Creates threads named from one shared counter, so the first is "AdWorker(NG) #1" and the next
 * "#2". The atomic counter keeps the numbers distinct even when calls run concurrently.
 */
package ir.tapsell.plus;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class AdWorkerThreadFactory2 implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        AtomicInteger atomicInteger = this.threadCounter;
        return new Thread(runnable, "AdWorker(NG) #" + atomicInteger.getAndIncrement());
    }
}
