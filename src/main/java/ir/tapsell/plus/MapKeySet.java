/*
 * Read-only key-set view backed by both a map and a list. Membership and size come from the map,
 * while iteration, array copies and asList come from the list, so the two must hold the same keys.
 */
package ir.tapsell.plus;

import java.util.Iterator;

final class MapKeySet extends AbstractImmutableCollection {
    private final transient ReadOnlyList list;
    private final transient ReadOnlyMap map;

    protected boolean isPartialView() {
        throw new AbstractMethodError();
    }

    MapKeySet(ReadOnlyMap immutableMap, ReadOnlyList immutableList) {
        this.map = immutableMap;
        this.list = immutableList;
    }

    @Override
    final int copyIntoArray(Object[] objArr, int i) {
        return this.list.copyIntoArray(objArr, i);
    }

    @Override
    public final boolean contains(Object obj) {
        // A key mapped to null counts as absent, because membership is tested on the value that
        // get returns.
        return this.map.get(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final ReadOnlyList asList() {
        return this.list;
    }

    @Override
    public final ReadOnlyIterator unmodifiableIterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
