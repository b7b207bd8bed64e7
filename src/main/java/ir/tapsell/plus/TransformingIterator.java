/*
 * Iterator wrapper in which subclasses supply transform. next applies transform to each element of
 * the delegate, while hasNext and remove pass straight through to it.
 */
package ir.tapsell.plus;

import java.util.Iterator;
import java.util.Objects;

abstract class TransformingIterator implements Iterator {

    final Iterator delegate;

    TransformingIterator(final Iterator delegate) {
        // A null delegate fails here with a NullPointerException rather than on first use.
        this.delegate = Objects.requireNonNull(delegate);
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final Object next() {
        return this.transform(this.delegate.next());
    }

    @Override
    public final void remove() {
        this.delegate.remove();
    }

    abstract Object transform(Object value);
}
