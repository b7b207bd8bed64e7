/*
 * Task run through a MeasurementClient that asks the client's measurement service for conditional
 * user properties matching an app id and origin. The results are delivered to a bundle callback.
 */
package ir.tapsell.plus;

final class GetConditionalPropertiesTask extends MeasurementClient.Task {
    private final String callingAppId;
    private final String origin;
    private final BundleCallback callback;
    private final MeasurementClient outer;

    GetConditionalPropertiesTask(MeasurementClient outer, String callingAppId, String origin, BundleCallback callback) {
        outer.super();
        this.callingAppId = callingAppId;
        this.origin = origin;
        this.callback = callback;
        this.outer = outer;
    }

    @Override
    final void execute() {
        ((MeasurementService) Guards.checkNotNull(MeasurementClient.getService(this.outer))).getConditionalUserProperties(this.callingAppId, this.origin, this.callback);
    }

    /**
     * On failure the callback still gets an answer, null, so whoever waits on it is not left
     * without a result.
     */
    @Override
    protected final void onError() {
        this.callback.onResult(null);
    }
}
