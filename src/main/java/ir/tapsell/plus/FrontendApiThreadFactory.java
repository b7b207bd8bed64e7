/*
 * Creates threads through the JDK default factory and renames each one, so every thread this
 * factory makes carries the name ScionFrontendApi.
 */
package ir.tapsell.plus;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class FrontendApiThreadFactory implements ThreadFactory {

    private ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();

    FrontendApiThreadFactory(FrontendApiClient client) {}

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = defaultThreadFactory.newThread(runnable);
        thread.setName("ScionFrontendApi");
        return thread;
    }
}
