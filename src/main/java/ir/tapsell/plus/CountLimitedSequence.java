/*
 * Skipping is lazy: nothing is consumed until the first hasNext or next call, and each iterator()
 * call starts a fresh pass over the wrapped sequence. Repeated drops fold into one wrapper that
 * holds the summed count, unless the sum overflows. A negative count is rejected when the object
 * is built, and the iterator is read-only.
 */
package ir.tapsell.plus;

import java.util.Iterator;

// A sequence that skips the first count elements of another sequence.
public final class CountLimitedSequence implements ItemSequence, SkippableSequence {

    private final ItemSequence sequence;

    /**
     * The fields are set before the check, but a negative count still throws, so no instance with
     * a negative count leaves the constructor.
     */
    public CountLimitedSequence(ItemSequence sequence, int count) {
        this.sequence = sequence;
        this.count = count;
        if (count < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + count + '.').toString());
        }
    }

    /**
     * DropIterator uses these two accessors to read the fields of the sequence it walks.
     */
    public static final int getCount(CountLimitedSequence countLimitedSequence) {
        return countLimitedSequence.count;
    }

    public static final ItemSequence getSequence(CountLimitedSequence countLimitedSequence) {
        return countLimitedSequence.sequence;
    }

    private final int count;

    @Override // ir.tapsell.plus.SkippableSequence
    public ItemSequence drop(int n) {
        // For example, count 3 dropped by 2 gives one wrapper over the original sequence with
        // count 5, not a wrapper of a wrapper.
        int total = this.count + n;
        // On overflow, wrap this sequence instead of adding the counts.
        return total < 0 ? new CountLimitedSequence(this, n) : new CountLimitedSequence(this.sequence, total);
    }

    @Override // ir.tapsell.plus.ItemSequence
    public Iterator iterator() {
        final class DropIterator implements Iterator, MappedMarker {
            private final Iterator iterator;
            /**
             * Elements still to skip. It starts at count and falls to zero, after which skip()
             * does nothing.
             */
            private int remaining;

            DropIterator(CountLimitedSequence source) {
                this.iterator = CountLimitedSequence.getSequence(source).iterator();
                this.remaining = CountLimitedSequence.getCount(source);
            }

            /**
             * If the source runs out before remaining reaches zero, the loop stops and the
             * iterator is simply empty, with no error.
             */
            private final void skip() {
                while (this.remaining > 0 && this.iterator.hasNext()) {
                    this.iterator.next();
                    this.remaining--;
                }
            }

            @Override // java.util.Iterator
            public boolean hasNext() {
                skip();
                return this.iterator.hasNext();
            }

            @Override // java.util.Iterator
            public Object next() {
                skip();
                return this.iterator.next();
            }

            @Override // java.util.Iterator
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new DropIterator(this);
    }
}
