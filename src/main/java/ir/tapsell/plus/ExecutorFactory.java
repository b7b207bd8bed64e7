/*
 * Creates a single-thread executor wrapped in WrappedExecutor, so submitted tasks run one at a
 * time in order.
 */
package ir.tapsell.plus;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

abstract class ExecutorFactory {
    static Executor newSerialExecutor() {
        return new WrappedExecutor(Executors.newSingleThreadExecutor());
    }
}
