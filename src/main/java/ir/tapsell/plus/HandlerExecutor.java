/*
 * Adapts an Android Handler to Executor, posting each Runnable to the handler's queue instead of
 * running it on the caller's thread.
 */
package ir.tapsell.plus;

import android.os.Handler;

import java.util.concurrent.Executor;

final class HandlerExecutor implements Executor {
    final Handler handler;

    HandlerExecutor(HandlerExecutorFactory owner, Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
