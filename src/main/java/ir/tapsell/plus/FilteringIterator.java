/*
 * Lazily yields only the source items that pass the predicate, pulling from the source iterator
 * one item at a time on demand.
 */
package ir.tapsell.plus;

import java.util.Iterator;

final class FilteringIterator extends LazyIterator {
    final Iterator source;
    final ItemFilter predicate;

    FilteringIterator(Iterator iterator, ItemFilter itemFilter) {
        this.source = iterator;
        this.predicate = itemFilter;
    }

    @Override
    protected final Object computeNext() {
        while (this.source.hasNext()) {
            Iterator iterator = this.source;
            Object next = iterator.next();
            if (this.predicate.test(next)) {
                return next;
            }
        }
        // Reached only when the source has no further matching item, so iteration ends here.
        markDone();
        return null;
    }
}
