/*
 * Presents a map's values as a live collection. Size, emptiness, membership and clear go straight
 * to the map, and iteration wraps the map's entry iterator in EntryIterator. Each removal method
 * first tries AbstractCollection's iterator-based default. If that throws
 * UnsupportedOperationException, it finds the matching entries and removes them by key through the
 * map itself.
 */
package ir.tapsell.plus;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class MapValuesView extends AbstractCollection {

    final Map map;

    public final void clear() {
        this.map.clear();
    }

    public final boolean contains(Object o) {
        return this.map.containsValue(o);
    }

    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    public final Iterator iterator() {
        Iterator e = this.map.entrySet().iterator();

        Iterator it = new EntryIterator(e);
        return it;
    }

    public final boolean removeAll(Collection elements) {
        try {
            // A null argument throws NullPointerException before any work, so the fallback never
            // calls contains on null.
            if(elements == null) throw null;
            return super.removeAll(elements);

        } catch (UnsupportedOperationException ex) {
            // Keys are gathered first and removed afterwards, so the entry set is not changed
            // while it is being iterated. Every key with a matching value goes: for {a=1, b=1,
            // c=2}, removeAll([1]) removes a and b.
            Set c = (Set) (new HashSet());
            Iterator iterator = this.map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                if (elements.contains(entry.getValue())) {
                    c.add(entry.getKey());
                }
            }

            return this.map.keySet().removeAll(c);
        }

    }

    public final boolean retainAll(Collection elements) {
        try {
            if(elements == null) throw null;
            return super.retainAll(elements);

        } catch (UnsupportedOperationException ex) {
            // Collects the keys whose value is in elements; retaining them on keySet then drops
            // every other entry.
            Set c = (Set) (new HashSet());
            Iterator iterator = this.map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                if (elements.contains(entry.getValue())) {
                    c.add(entry.getKey());
                }

            }

            return this.map.keySet().retainAll(c);
        }

    }

    public final boolean remove(Object element) {
        try {
            return super.remove(element);

        } catch (UnsupportedOperationException ex) {
            // Only the first entry in iteration order whose value equals element is removed. Other
            // entries with the same value stay.
            Iterator iterator = this.map.entrySet().iterator();
            Object value;
            Map.Entry entry;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                entry = (Map.Entry) iterator.next();
                value = entry.getValue();
            }
            while (!ObjectUtils.equal(element, value));

            this.map.remove(entry.getKey());
            return true;
        }

    }

    public final int size() {
        return this.map.size();
    }

    MapValuesView(Map map) {
        this.map = map;
    }
}
