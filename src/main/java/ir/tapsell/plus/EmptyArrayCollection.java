/*
 * Provides a read-only collection base in which add, addAll, clear, remove, removeAll and
 * retainAll throw UnsupportedOperationException, leaving subclasses to supply size, contains,
 * copyInto and the views. toArray sizes or allocates the target array. It then either copies a
 * slice of a backing array exposed through getInternalArray, bounded by getStartIndex and
 * getEndIndex, or lets copyInto fill the array from index 0. A subclass that returns a non-null
 * internal array must also override both index methods, because the defaults throw.
 */
package ir.tapsell.plus;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;

public abstract class EmptyArrayCollection extends AbstractCollection<Object> implements Serializable {
    /**
     * Zero-length seed used by toArray(); an empty collection returns this shared array itself,
     * since no copy is needed.
     */
    private static final Object[] EMPTY_ARRAY = new Object[0];

    EmptyArrayCollection() {
    }

    @Override // java.util.AbstractCollection
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection
    public final boolean addAll(Collection<? extends Object> collection) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    int getEndIndex() {
        throw new UnsupportedOperationException();
    }

    int getStartIndex() {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection
    public final boolean remove(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection
    public final boolean removeAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection
    public final boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.AbstractCollection
    public final Object[] toArray() {
        return toArray(EMPTY_ARRAY);
    }

    @Override // java.util.AbstractCollection
    public final Object[] toArray(Object[] inArray) {
        // Calling getClass makes a null array fail at once with NullPointerException.
        inArray.getClass();
        int copyInto = size();
        int i = inArray.length;
        // Array too small: for size 3 and a length-1 array, the result is either a copyOfRange
        // slice of the backing array with the argument's runtime type, or a fresh length-3 array
        // of that type for copyInto to fill.
        if (i < copyInto) {
            Object[] internalArray = getInternalArray();
            if (internalArray != null) {
                return Arrays.copyOfRange(internalArray, getStartIndex(), getEndIndex(), inArray.getClass());
            }
            // Truncating to length 0 first makes the next copyOf produce an all-null array of the
            // right type instead of carrying over the caller's elements.
            if (i != 0) {
                inArray = Arrays.copyOf(inArray, 0);
            }
            inArray = Arrays.copyOf(inArray, copyInto);
        } else if (i > copyInto) {
            // Array too large: the slot just after the last element is nulled, so size 3 into
            // length 5 leaves index 3 null and index 4 untouched.
            inArray[copyInto] = null;
        }
        copyInto(inArray, 0);
        return inArray;
    }

    abstract int copyInto(Object[] inArray, int i);

    @Override // java.util.AbstractCollection
    public abstract boolean contains(Object obj);

    public abstract ImmutableList unmodifiableIterator();

    /**
     * Returning null sends toArray down the copyInto path unless a subclass overrides this.
     */
    Object[] getInternalArray() {
        return null;
    }

    abstract boolean isPartial();

    public abstract EntryView entryView();
}
