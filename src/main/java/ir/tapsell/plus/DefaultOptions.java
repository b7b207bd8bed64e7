/*
 * Provides one shared DEFAULT options instance, built in the static initializer from a NoOpConfig.
 * Null is passed as the second OptionsBase argument.
 */
package ir.tapsell.plus;

public final class DefaultOptions extends OptionsBase {
    public static final DefaultOptions DEFAULT;

    static {
        NoOpConfig config = new NoOpConfig();
        DefaultOptions instance = new DefaultOptions(config);
        DEFAULT = instance;
    }

    private DefaultOptions(NoOpConfig noOpConfig) {
        super(noOpConfig, null);
    }

    DefaultOptions(NoOpConfig noOpConfig, OptionsParams params) {
        super(noOpConfig, null);
    }
}
