/*
 * Exposes a ForwardingCollection built from a set and an item filter as a Set, and routes equals
 * and hashCode through SetUtil.
 */
package ir.tapsell.plus;

import java.util.Set;

class SetWrapper extends ForwardingCollection implements Set {
    SetWrapper(Set set, ItemFilter itemFilter) {
        super(set, itemFilter);
    }

    @Override // java.util.Set
    public final boolean equals(Object other) {
        return SetUtil.setEquals(this, other);
    }

    @Override // java.util.Set
    public final int hashCode() {
        return SetUtil.setHashCode(this);
    }
}
