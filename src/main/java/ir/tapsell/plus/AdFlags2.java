/*
 * Declares constant PropertyValue entries under "gads" keys, each pairing a string key with a
 * typed default: boolean flags, most defaulting to true, and one long interval.
 */
package ir.tapsell.plus;

public abstract class AdFlags2 {

    public static final PropertyValue mfFlag =
            PropertyValue.ofBoolean("gads:js_flags:mf", false);

    public static final PropertyValue updateIntervalFlag =
            PropertyValue.ofLong("gads:js_flags:update_interval", 12 * 60 * 60 * 1000L);

    public static final PropertyValue arsPersistFlag =
            PropertyValue.ofBoolean("gads:persist_js_flag:ars", true);

    public static final PropertyValue asPersistFlag =
            PropertyValue.ofBoolean("gads:persist_js_flag:as", true);

    public static final PropertyValue scarPersistFlag =
            PropertyValue.ofBoolean("gads:persist_js_flag:scar", true);

}
