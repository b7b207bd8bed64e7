/*
 * Typed lookups of named settings, each taking a default value alongside the name.
 */
package ir.tapsell.plus;

public interface ConfigReader {
    String getString(String name, String defaultValue);
    Double getDouble(String name, double defaultValue);
    Long getLong(String name, long defaultValue);
    Boolean getBoolean(String name, boolean defaultValue);
}
