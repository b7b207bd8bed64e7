/*
 * Abstract fluent builder: each setter returns the builder, and build produces a Config.
 */
package ir.tapsell.plus;

public abstract class ConfigBuilder {
    public abstract Config build();

    public abstract ConfigBuilder setId(String id);

    public abstract ConfigBuilder setTimeout(int timeout);
}
