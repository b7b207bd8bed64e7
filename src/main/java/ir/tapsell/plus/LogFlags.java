/*
 * Defines a boolean verbose-logging property, keyed by name, defaulting to false.
 */
package ir.tapsell.plus;

public abstract class LogFlags {
    public static final PropertyValue VERBOSE_LOGGING = PropertyValue.ofBoolean("gads:log:verbose_enabled", false);
}
