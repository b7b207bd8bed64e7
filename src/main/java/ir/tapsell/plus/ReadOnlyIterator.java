/*
 * Base for iterators that refuse removal: remove() always throws UnsupportedOperationException,
 * leaving hasNext and next to subclasses.
 */
package ir.tapsell.plus;

import java.util.Iterator;

public abstract class ReadOnlyIterator implements Iterator {
    protected ReadOnlyIterator() {
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
