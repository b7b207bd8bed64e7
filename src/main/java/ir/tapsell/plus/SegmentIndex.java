/*
 * Extends IndexedSequence with slice(int), which returns another SegmentIndex, and a long value
 * per index.
 */
package ir.tapsell.plus;

public interface SegmentIndex extends IndexedSequence {
    SegmentIndex slice(int i);

    long zzb(int i);
}
