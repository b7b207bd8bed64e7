/*
 * Supplier that reads a Config from the injected supplier on every get call and wraps it, together
 * with Defaults.DEFAULT, in a new ConfigProvider.
 */
package ir.tapsell.plus;

public final class ContextProvider implements Supplier2 {

    private final Module module;
    private final Supplier3 provider;

    public ContextProvider(Module module, Supplier3 provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public final Object get() {
        Config config = (Config) provider.get();

        return new ConfigProvider(config, Defaults.DEFAULT);
    }

}
