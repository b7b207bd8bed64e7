/*
 * Iterates every value of an mk1 multimap. It walks the entries of the backing map and, within
 * each entry, that entry's value collection. Removing a value also drops an emptied entry and
 * lowers the multimap's total count.
 */
package ir.tapsell.plus;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

abstract class MultimapValueIterator<K,V> implements Iterator<V> {
    final Iterator<Map.Entry<K, Collection<V>>> mapIterator;
    Object currentKey;
    Collection<V> currentValues;
    Iterator<V> valueIterator;
    final mk1 multimap;

    MultimapValueIterator(mk1 multimap) {
        this.multimap = multimap;
        this.mapIterator = mk1.backingMap(multimap).entrySet().iterator();
        this.currentKey = null;
        this.currentValues = null;
        // Starting with an empty value iterator makes the first next call advance to the first map
        // entry.
        this.valueIterator = EmptyValueIterator.INSTANCE;
    }

    @Override
    public final boolean hasNext() {
        return this.mapIterator.hasNext() || this.valueIterator.hasNext();
    }

    @Override
    public final V next() {
        if (!this.valueIterator.hasNext()) {
            Object entry = this.mapIterator.next();
            this.currentKey = ((Map.Entry)entry).getKey();
            this.currentValues = (Collection)((Map.Entry)entry).getValue();
            this.valueIterator = this.currentValues.iterator();
        }
        return this.valueIterator.next();
    }

    @Override
    public final void remove() {
        this.valueIterator.remove();
        Collection<V> collection = this.currentValues;
        // getClass forces a NullPointerException when currentValues is still null.
        collection.getClass();
        // An entry whose last value was removed is dropped from the backing map.
        if (collection.isEmpty()) {
            this.mapIterator.remove();
        }
        mk1 multimap = this.multimap;
        // Keeps the multimap's total count in step with its contents: each removed value lowers it
        // by one.
        mk1.setTotalSize(multimap, mk1.totalSize(multimap) - 1);
    }
}
