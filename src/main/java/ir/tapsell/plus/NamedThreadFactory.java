/*
 * A ThreadFactory that gives every thread it creates the same fixed name. Other attributes are
 * inherited from the calling thread, as Thread's constructor does.
 */
package ir.tapsell.plus;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String threadName;

    public NamedThreadFactory(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, threadName);
    }

}
