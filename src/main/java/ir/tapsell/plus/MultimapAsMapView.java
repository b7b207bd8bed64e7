/*
 * Presents a multimap as a map from each key to its collection of values, backed by a
 * key-to-collection map. Lookups and entries return the multimap's wrapped collections instead of
 * the raw ones. Equality, hashing, size and text all come from the backing map. Removing a key
 * keeps the multimap's total value count in step.
 */
package ir.tapsell.plus;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class MultimapAsMapView extends AbstractMapView {
    final Multimap multimap;
    final transient Map backingMap;

    MultimapAsMapView(Multimap multimap, Map map) {
        this.multimap = multimap;
        this.backingMap = map;
    }

    @Override
    protected final Set createEntrySet() {
        return new MultimapEntries(this);
    }

    /**
     * Keeps the key but replaces the raw collection with the collection the multimap wraps for
     * that key.
     */
    final Map.Entry wrapEntry(Map.Entry backingEntry) {
        Object key = backingEntry.getKey();
        Collection collection = (Collection) backingEntry.getValue();
        return new WrappedEntry(key, this.multimap.wrapCollection(key, collection));
    }

    @Override
    public final void clear() {
        // When this view covers the multimap's whole backing map, the multimap clears itself;
        // otherwise the view clears through its own entry iterator.
        if (this.backingMap == Multimap.getBackingMap(this.multimap)) {
            this.multimap.clearEntries();
            return;
        }
        Iterators.clear(new EntryIterator(this));
    }

    @Override
    public final boolean containsKey(Object key) {
        Map map = this.backingMap;
        // Throws NullPointerException for a null backing map here, before the try block can
        // swallow it.
        map.getClass();
        boolean ret = false;
        // A map that rejects the key's type, or a null key, makes this return false instead of
        // throwing.
        try {
            return map.containsKey(key);
        } catch (ClassCastException | NullPointerException e) {
        }
        return ret;
    }

    @Override
    public final boolean equals(Object object) {
        // Equal to any map whose backing contents are equal, since the comparison is made on the
        // backing map.
        return this == object || this.backingMap.equals(object);
    }

    @Override
    public final Object get(Object key) {
        Collection values = (Collection) MapUtils.safeGet(this.backingMap, key);
        if (values == null) {
            return null;
        }
        return this.multimap.wrapCollection(key, values);
    }

    @Override
    public final int hashCode() {
        return this.backingMap.hashCode();
    }

    @Override
    public Set keySet() {
        return this.multimap.keySet();
    }

    @Override
    public final Object remove(Object key) {
        Collection collection = (Collection) this.backingMap.remove(key);
        if (collection == null) {
            return null;
        }
        Collection createCollection = this.multimap.createCollection();
        createCollection.addAll(collection);
        Multimap multimap = this.multimap;
        // Example: removing a key with 3 values from a multimap holding 10 leaves a total of 7.
        Multimap.setTotalSize(multimap, Multimap.getTotalSize(multimap) - collection.size());
        // The removed collection is emptied, and the caller receives the copy made above.
        collection.clear();
        return createCollection;
    }

    @Override
    public final int size() {
        // Counts keys, not values.
        return this.backingMap.size();
    }

    @Override
    public final String toString() {
        return this.backingMap.toString();
    }
}
