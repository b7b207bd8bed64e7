/*
 * Closeable whose close has an empty body, so closing it any number of times has no effect.
 */
package ir.tapsell.plus;

import java.io.Closeable;

public final class EmptyCloseable implements Closeable {
    private static final EmptyCloseable EMPTY = new EmptyCloseable(false, null);

    private EmptyCloseable(boolean enabled, ScopeContext context) {
    }

    /**
     * Ignores both arguments and returns the one shared instance on every call.
     */
    public static EmptyCloseable obtain(boolean enabled, ScopeProvider provider) {
        return EMPTY;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }
}
