/*
 * Tracks, in one atomic int, how many slots of a list segment are cleaned and how many pointers
 * reference it. The segment counts as removed once that whole int equals the segment size while it
 * is not the tail. Because the pointer count sits in the upper bits, that equality holds only when
 * no pointers remain and every slot is cleaned.
 */
package ir.tapsell.plus;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/** A segment of a concurrent linked list. */
public abstract class RefCountedNode extends LinkedNode implements
    NodeMarker {

  public RefCountedNode(long id, RefCountedNode prev, int pointers) {
    super(prev);
    this.segmentId = id;
    // The initial pointers go into the upper bits with zero cleaned slots; for example, 2 pointers
    // give 0x20000.
    this.cleanedAndPointers = pointers << POINTERS_SHIFT;
  }

  @Override
  public boolean isRemoved() {
    return cleanedAndPointersUpdater.get(this) == getSegmentSize() && !isTail();
  }

  // The low 16 bits count cleaned slots, the bits above them count pointers to this segment
  private volatile int cleanedAndPointers;
  private static final AtomicIntegerFieldUpdater cleanedAndPointersUpdater =
      AtomicIntegerFieldUpdater.newUpdater(RefCountedNode.class, "cleanedAndPointers");
  public final long segmentId;

  public final boolean decrementPointers() {
    int tempV = -65536;
    // Adding -65536 removes one pointer, and the result tells whether this release left the
    // segment removable.
    int vK = cleanedAndPointersUpdater.addAndGet(this, tempV);
    return (vK == getSegmentSize() && !isTail());
  }

  private static final int POINTERS_SHIFT = 16;

  public final boolean tryIncrementPointers() {
    AtomicIntegerFieldUpdater tempUpdate = cleanedAndPointersUpdater;
    int v = tempUpdate.get(this);

    // Retries after a failed compareAndSet and refuses once the segment is removed, so a removed
    // segment never regains a pointer.
    for (;;) {
      if (v == getSegmentSize() && !isTail())
        return false;
      if (tempUpdate.compareAndSet(this, v, (v + (1 << POINTERS_SHIFT)))) {
        return true;
      }
      v = tempUpdate.get(this);
    }
  }

  public final void incrementPointers() {
    // incrementAndGet adds one cleaned slot in the low bits; the slot that brings the count to the
    // size with no pointers left calls remove.
    if ((cleanedAndPointersUpdater.incrementAndGet(this) == getSegmentSize())) {
      remove();
    }
  }

  public abstract int getSegmentSize();

  public abstract void onCancellation(int index, Throwable cause, ExecutionContext context);

}
