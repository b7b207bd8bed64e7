/*
 * Exposes the session stitching setting as a SessionStitchingConfig, always reporting itself
 * compiled and reading enablement from a flag registered with default false.
 */
package ir.tapsell.plus;

public final class MeasurementSessionFlags implements SessionStitchingConfig {

    private static final Flag sessionStitchingFlag;

    // Registers the session stitching flags of the measurement package
    static {
        FlagFactory flags = new FlagFactory(FlagSource.forPackage("com.google.android.gms.measurement")).configure().prepare();
        flags.createFlag("measurement.collection.enable_session_stitching_token.client.dev", true);
        flags.createFlag("measurement.collection.enable_session_stitching_token.first_open_fix", true);
        // Of the four flags created here, only this one is kept in a field; isEnabled reads it on
        // every call and unboxes its Boolean value.
        sessionStitchingFlag = flags.createFlag("measurement.session_stitching_token_enabled", false);
        flags.createFlag("measurement.link_sst_to_sid", true);
    }

    @Override
    public final boolean isCompiled() {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return (Boolean) sessionStitchingFlag.get();
    }
}
