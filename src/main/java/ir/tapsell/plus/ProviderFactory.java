package ir.tapsell.plus;

/**
 * A factory that provides instances of {@link DelegateTask}.
 */
public final class ProviderFactory implements Supplier2 {
    private final DelegateModule ybSource;
    private final InstanceSource vcSource;
    private final InstanceSource secondarySource;

    /**
     * Constructs a new factory from the provided sources.
     *
     * @param ybSource the module
     * @param vcSource the source of the delegate
     * @param secondarySource a further source
     */
    public ProviderFactory(final DelegateModule ybSource, final InstanceSource vcSource, final InstanceSource secondarySource) {
        this.ybSource = ybSource;
        this.vcSource = vcSource;
        this.secondarySource = secondarySource;
    }

    /**
     * Creates a new instance of {@link DelegateTask} on the background executor.
     *
     * @return a new instance of {@link DelegateTask}
     */
    @Override
    public final Object create() {
        // Each call pulls a new delegate from vcSource and pairs it with the shared background
        // executor.
        TaskDelegate delegate = (TaskDelegate) this.vcSource.create();
        FutureExecutor defaultExecutor = AdExecutors.background;
        // The background executor must be set before any task is built.
        Checks.notNull(defaultExecutor);
        return new DelegateTask(delegate, defaultExecutor);
    }
}
