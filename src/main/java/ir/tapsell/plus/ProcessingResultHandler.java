package ir.tapsell.plus;

/**
 * A pass-through transform used only for its side effect. The flag is read on every call, so a
 * change takes effect at once.
 */
public final class ProcessingResultHandler implements ValueTransform {

    public final ResultHook handler;

    public ProcessingResultHandler(ResultHook handler) {
        this.handler = handler;
    }

    @Override
    public final Object processValue(Object input) {
        // Triggers the hook when the flag is enabled and passes the input through unchanged
        if (((Boolean) FeatureFlags.HOOK_ENABLED.getValue()).booleanValue()) {
            handler.trigger();
        }
        return input;
    }
}
