/*
 * Supplies a ConfigHolder that pairs ConfigData, resolved from the dependency on each get call,
 * with SharedInstances.defaultInstance.
 */
package ir.tapsell.plus;

public final class ConfigSupplier  implements  Supplier2 {

    public ConfigSupplier(ConfigProviderModule module, Dependency dependency) {
        this.module = module;
        this.dependency = dependency;
    }

    @Override
    public final Object get() {
        ConfigData data = (ConfigData) dependency.resolve();
        return new ConfigHolder(data, SharedInstances.defaultInstance);
    }

    private final ConfigProviderModule module;
    private final Dependency dependency;
}
