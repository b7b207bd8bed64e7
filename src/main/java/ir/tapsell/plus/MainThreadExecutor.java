/*
 * Executor that posts each Runnable to a handler bound to the main Looper, so commands run later
 * on the main thread instead of on the caller's thread.
 */
package ir.tapsell.plus;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {
    private final Handler handler;

    public MainThreadExecutor() {
        this.handler = new MainHandler(Looper.getMainLooper());
    }

    @Override
    public final void execute(Runnable command) {
        this.handler.post(command);
    }
}
