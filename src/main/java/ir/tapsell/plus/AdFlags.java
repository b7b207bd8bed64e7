/*
 * Holds three boolean properties as shared static constants. Each is built by
 * PropertyValue.ofBoolean from a key string, with a default of false.
 */
package ir.tapsell.plus;

public abstract class AdFlags {

    public static final PropertyValue forceDynamiteLoadingEnabled = PropertyValue.ofBoolean("gad:force_dynamite_loading_enabled", false);

    public static final PropertyValue forceLocalLoadingEnabled = PropertyValue.ofBoolean("gad:force_local_loading_enabled", false);

    public static final PropertyValue sdkCsiWriteToFile = PropertyValue.ofBoolean("gads:sdk_csi_write_to_file", false);
}
