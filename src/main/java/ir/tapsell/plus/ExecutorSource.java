package ir.tapsell.plus;

import java.util.concurrent.Executor;

/**
 * Provides an executor together with the delegate paired with it.
 */
public interface ExecutorSource {
    /**
     * Callers may rely on this delegate matching the executor returned below.
     */
    ExecutionDelegate getDelegate();

    Executor getExecutor();
}
