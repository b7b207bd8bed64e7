/*
 * Builder that stores a ModuleInput. get checks that an input was supplied, so input must be
 * called first, and then returns a DefaultProvider over the component and that input.
 */
package ir.tapsell.plus;

final class ModuleBuilderImpl implements ModuleBuilder {
    private final AppComponent factory;
    private ModuleInput input;

    ModuleBuilderImpl(AppComponent factory, Options options) {
        this.factory = factory;
    }

    @Override
    public final ModuleBuilder input(final ModuleInput input) {
        this.input = input;
        return this;
    }

    @Override
    public final ValueSupplier get() {
        RequirementChecks.checkRequirement(input, ModuleInput.class);
        return new DefaultProvider(factory, input, null);
    }
}
