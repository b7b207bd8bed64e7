/*
 * Iterates a CompactMap by entry index and leaves what each step yields to subclasses through
 * valueAt. It snapshots the map's modification count. next and remove throw
 * ConcurrentModificationException once the map's count differs from that snapshot. remove is
 * allowed once per call to next.
 */
package ir.tapsell.plus;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class HashMapIterator<T> implements Iterator<T> {
  final CompactMap map;
  int expectedModCount;
  int nextIndex;
  int lastReturned;

  HashMapIterator(CompactMap multimap, IteratorAccess access) {
    this.map = multimap;
    expectedModCount = CompactMap.getModCount(map);
    // A negative index means no entries remain, which is exactly what hasNext tests.
    nextIndex = map.firstEntryIndex();
    lastReturned = -1;
  }

  private final void checkForComodification() {
    if (CompactMap.getModCount(this.map) != this.expectedModCount) {
      throw new ConcurrentModificationException();
    }
  }

  @Override
  public final boolean hasNext() {
    return nextIndex >= 0;
  }

  @Override
  public final T next() {
    checkForComodification();
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    lastReturned = nextIndex;
    T result = valueAt(lastReturned);
    nextIndex = map.nextEntryIndex(nextIndex);
    return result;
  }

  @Override
  public final void remove() {
    checkForComodification();
    StateChecks.checkState(lastReturned >= 0, "no calls to next() since the last call to remove()");
    // Raised by 32 before the removal, so the iterator's own change can be matched when later
    // calls compare against the map's count.
    expectedModCount += 32;
    map.remove(map.keys[lastReturned]);
    nextIndex--;
    // Resetting to -1 makes a second remove without an intervening next fail the state check
    // above.
    lastReturned = -1;
  }

  abstract T valueAt(int index);
}
