/*
 * On each get, supplies a new SetHolder around the set resolved from the dependency, which must be
 * a SetDependency.
 */
package ir.tapsell.plus;

import java.util.Set;

public final class SetSupplierWrapper  implements  Supplier2 {

    public SetSupplierWrapper(Dependency dependency) {
        this.dependency = dependency;
    }

    @Override
    public final Object get() {
        Set set = ((SetDependency) dependency).resolveSet();
        return new SetHolder(set);
    }

    private final Dependency dependency;
}
