/*
 * On each get, supplies a new SetComponent around the set resolved from the dependency, which must
 * be a SetDependency.
 */
package ir.tapsell.plus;

import java.util.Set;

public final class SetSupplier  implements Supplier2 {

    public SetSupplier(Dependency dependency) {
        this.dependency = dependency;
    }

    @Override
    public final SetComponent get() {
        Set set = ((SetDependency) dependency).resolveSet();
        return new SetComponent(set);
    }

    private final Dependency dependency;
}
