package ir.tapsell.plus;

/**
 * A callback that forwards results and failures to the collector of a ResultAggregator.
 */
final class CallbackForwarder implements ResultCallback {

    final ResultAggregator holder; // The aggregator that collects the results.
    final RenderContext context; // The context passed along with every result.

    /**
     * Constructs a CallbackForwarder object with the specified holder and context objects.
     * @param holder The aggregator object.
     * @param context The context object.
     */
    CallbackForwarder(ResultAggregator holder, RenderContext context) {
        this.holder = holder;
        this.context = context;
    }

    /**
     * Adds the result to the collector and delivers the collected results once it is complete.
     * @param result The result object.
     */
    @Override
    public final void onSuccess(Object result) {
        ResultAggregator lockHolder = this.holder;
        // The cast comes before the lock, so a result of another type throws before the collector
        // is touched.
        RenderResult renderResult = (RenderResult) result;
        // Locking on the shared aggregator makes add, completeness check and delivery one step.
        // Concurrent callbacks never see the collector half-updated.
        synchronized (lockHolder) {
            ResultAggregator.getCollector(this.holder).addResult(renderResult, context);
            if (ResultAggregator.getCollector(this.holder).isComplete()) {
                ResultAggregator current = this.holder;
                ResultAggregator.deliver(current, ResultAggregator.getCollector(current).build());
            }
        }
    }

    /**
     * Adds the failure to the collector and delivers the collected results once it is complete.
     * @param throwable The throwable object.
     */
    @Override
    public final void onFailure(Throwable throwable) {
        synchronized (this.holder) {
            // A failure is recorded and checked for completion exactly like a result. It does not
            // trigger delivery on its own.
            ResultAggregator.getCollector(this.holder).addFailure(throwable, context);
            if (ResultAggregator.getCollector(this.holder).isComplete()) {
                ResultAggregator current = this.holder;
                ResultAggregator.deliver(current, ResultAggregator.getCollector(current).build());
            }
        }
    }
}
