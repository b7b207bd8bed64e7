/*
 * Builds a new SessionController on every get() call. It pairs the static ExecutorHolder.executor
 * with the SessionConfig that the second provider returns at that moment.
 */
package ir.tapsell.plus;

public final class SessionProvider implements Supplier2 {
    private final ValueProvider first;
    private final ValueProvider second;

    public SessionProvider(ValueProvider first, ValueProvider second) {
        this.first = first;
        this.second = second;
    }

    @Override // ir.tapsell.plus.Supplier2
    public final Object get() {
        ListeningExecutor executor = ExecutorHolder.executor;
        ProviderChecks.checkNotNull(executor);
        // The second provider must yield a SessionConfig; anything else throws ClassCastException
        // here.
        SessionConfig sessionConfig = (SessionConfig) this.second.get();
        return new SessionController(executor, sessionConfig);
    }
}
