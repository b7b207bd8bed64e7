/*
 * Provides a lazily created, synchronized singleton that starts an InitRunnable thread at most
 * once per instance.
 */
package ir.tapsell.plus;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ThreadStarter {
    private final AtomicBoolean started = new AtomicBoolean(false);

    private static ThreadStarter instance;
    public static synchronized ThreadStarter getInstance() {
        if (instance == null)
            instance = new ThreadStarter();

        return instance;
    }


    ThreadStarter() {}

    public final Thread startOnce(Context c, String s) {
        Thread t = null;

        // compareAndSet lets only the first caller start the thread; later or concurrent calls get
        // null back.
        if (started.compareAndSet(false, true)) {

            t = new Thread(new InitRunnable(this, c, s));
            t.start();

        }

        return t;
    }
}
