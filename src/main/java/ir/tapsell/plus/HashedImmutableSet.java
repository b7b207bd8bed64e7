/*
 * Immutable set that holds its members in two arrays: elements, used for copying and listing, and
 * an open-addressed table, used by contains. The builder supplies the hash code, mask and size,
 * and this class only returns them.
 */
package ir.tapsell.plus;

import java.util.Iterator;

final class HashedImmutableSet extends EJ0 {
    private static final Object[] EMPTY_ELEMENTS = new Object[0];
    /**
     * EMPTY uses one zero-length array as both elements and table, so contains returns false at
     * once.
     */
    static final HashedImmutableSet EMPTY = new HashedImmutableSet(EMPTY_ELEMENTS, 0, EMPTY_ELEMENTS, 0, 0);

    final transient Object[] elements;
    final transient Object[] table;
    private final transient int mask;
    private final transient int hashCode;
    private final transient int size;

    HashedImmutableSet(Object[] elements, int hashCode, Object[] table, int mask, int size) {
        this.elements = elements;
        this.hashCode = hashCode;
        this.table = table;
        this.mask = mask;
        this.size = size;
    }

    @Override
    final int c(Object[] dst, int offset) {
        // Copies the first size elements into dst at offset and returns the position after them.
        System.arraycopy(elements, 0, dst, offset, size);
        return offset + size;
    }

    @Override
    public final boolean contains(Object object) {
        Object[] table = this.table;
        if (object == null || table.length == 0) {
            return false;
        }
        // open addressing: probe successive slots until an empty one is hit
        for (int i = OG0.a(object.hashCode()); ; i++) {
            // Example: with mask 7 and a start of 13, the probe visits slots 5, 6, 7, 0 and so on.
            // The loop ends only at a null slot or a match. The table must therefore keep at least
            // one null slot, and mask must not exceed table.length - 1.
            i &= mask;
            Object candidate = table[i];
            if (candidate == null) {
                return false;
            } else if (candidate.equals(object)) {
                return true;
            }
        }
    }

    @Override
    final int g() {
        return size;
    }

    @Override
    final int h() {
        return 0;
    }

    @Override
    public final int hashCode() {
        return hashCode;
    }

    @Override
    public final Iterator iterator() {
        return o().listIterator(0);
    }

    @Override
    final Object[] l() {
        return elements;
    }

    @Override
    final dJ0 p() {
        return dJ0.o(elements, size);
    }

    @Override
    final boolean s() {
        return true;
    }

    @Override
    public final int size() {
        return size;
    }
}
