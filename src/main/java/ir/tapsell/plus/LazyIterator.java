/*
 * A read-only iterator whose subclasses supply elements one at a time through computeNext and call
 * markDone to signal the end. hasNext computes and caches the next element, and next hands it out
 * and resets the state. Each element is therefore computed once, however often hasNext is called.
 */
package ir.tapsell.plus;

import com.google.common.base.Preconditions;
import java.util.NoSuchElementException;

public abstract class LazyIterator extends ReadOnlyIterator {
    // 1 = ready, 2 = not ready, 3 = done, 4 = computing
    private int state = 2;
    /**
     * Holds the element computed by hasNext that next has not yet returned. It is cleared on
     * hand-out so it is not retained.
     */
    private Object pending;

    protected LazyIterator() {
    }

    protected abstract Object computeNext();

    /**
     * Returns null so that computeNext can end with return markDone(). hasNext checks the state
     * change to 3, not the returned value.
     */
    protected final Object markDone() {
        this.state = 3;
        return null;
    }

    @Override
    public final boolean hasNext() {
        // Calling hasNext again from inside computeNext finds state 4 and fails with
        // IllegalStateException.
        Preconditions.checkState(this.state != 4);
        // The state minus one gives 0 for ready and 2 for done. Any other value means the next
        // element must be computed. Example: state 2 gives 1, so computeNext runs.
        int ordinal = this.state - 1;
        if (ordinal != 0) {
            if (ordinal == 2) {
                return false;
            } else {
                // If computeNext throws, the state stays 4 and every later hasNext fails its
                // check.
                this.state = 4;
                this.pending = this.computeNext();
                // If computeNext called markDone, the state stays 3 and every later call returns
                // false.
                if (this.state != 3) {
                    this.state = 1;
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public final Object next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        } else {
            this.state = 2;
            Object result = this.pending;
            this.pending = null;
            return result;
        }
    }
}
