/*
 * Exposes the values stored under one multimap key as a List, forwarding operations to the
 * delegate list. Each size-changing method here also adjusts the outer multimap's total size
 * through Multimap.setTotalSize. This keeps the overall count in step with edits made through this
 * view. Sublists are wrapped again by the multimap so that they share the same bookkeeping.
 */
package ir.tapsell.plus;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

class SubCollectionList extends SubCollection implements List {

    final Multimap outer;

    SubCollectionList(Multimap outer, Object key, List list,
                 SubCollection ancestor) {
        super(outer, key, list, ancestor);
        this.outer = outer;
    }

    public final void add(int index, Object element) {
        refresh();
        // Emptiness is read before the insert, so onFirstAdded fires only on the change from empty
        // to one element.
        boolean wasEmpty = delegate.isEmpty();
        ((List) delegate).add(index, element);
        Multimap.setTotalSize(outer, Multimap.totalSize(outer) + 1);
        if (wasEmpty) {
            onFirstAdded();
        }
    }

    public final boolean addAll(int index, Collection elements) {
        if (elements.isEmpty()) {
            return false;
        }
        int oldSize = size();
        boolean changed = ((List) delegate).addAll(index, elements);
        if (changed) {
            int newSize = delegate.size();
            // The total grows by the actual change in size. For example, a list of 2 that takes 3
            // more raises the total by 3.
            Multimap.setTotalSize(outer, Multimap.totalSize(outer) + (newSize - oldSize));
            if (oldSize == 0) {
                onFirstAdded();
            }
        }
        return changed;
    }

    public final Object get(int index) {
        refresh();
        return ((List) delegate).get(index);
    }

    public final int indexOf(Object o) {
        refresh();
        return ((List) delegate).indexOf(o);
    }

    public final int lastIndexOf(Object o) {
        refresh();
        return ((List) delegate).lastIndexOf(o);
    }

    public final ListIterator listIterator() {
        refresh();
        return new SubCollectionListIterator(this);
    }

    public final ListIterator listIterator(int index) {
        refresh();
        return new SubCollectionListIterator(this, index);
    }

    public final Object remove(int index) {
        refresh();
        Object value = ((List) delegate).remove(index);
        Multimap.setTotalSize(outer, Multimap.totalSize(outer) - 1);
        // Called after every removal, whatever size is left.
        onEmptied();
        return value;
    }

    public final Object set(int index, Object element) {
        refresh();
        return ((List) delegate).set(index, element);
    }

    public final List subList(int fromIndex, int toIndex) {
        refresh();
        List list = ((List) delegate).subList(fromIndex, toIndex);
        // Passes the existing ancestor, or this list when it has none, so nested sublists all
        // point to the same top-level list.
        SubCollection parent = ancestor;
        return outer.wrapSubList(key, list, (parent == null) ? this : parent);
    }
}
