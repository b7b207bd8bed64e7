/*
 * An Executor that runs each task at once on the thread that calls execute.
 */
package ir.tapsell.plus;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE;
    static {
        INSTANCE = new DirectExecutor();
    }

    private DirectExecutor() {
        super();
    }

    @Override
    public void execute(Runnable runnable) {
        // Runs synchronously, so any exception reaches the caller of execute.
        runnable.run();
    }
}
