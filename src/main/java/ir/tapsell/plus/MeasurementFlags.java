package ir.tapsell.plus;

/** An implementation of {@link MeasurementFlagSource} backed by a {@link FeatureFlag}. */
public final class MeasurementFlags implements MeasurementFlagSource {

  private static final FeatureFlag deferredFirstOpenFlag;

  static {

    FlagBuilder builder = new FlagBuilder(FlagUris.forPackage("com.google.android.gms.measurement"));
    // Built once and shared. The flag reads true unless overridden.
    deferredFirstOpenFlag =
        builder.withDefaults().withOverrides().createFlag("measurement.service.deferred_first_open", true);
  }

  @Override
  public final boolean isAvailable() {
    return true;
  }

  /** Returns the value of the {@link #deferredFirstOpenFlag} flag. */
  @Override
  public final boolean getFlagValue() {
    return (Boolean) deferredFirstOpenFlag.get();
  }
}
