/*
 * Holds two int values that are fixed when the object is built.
 */
package ir.tapsell.plus;

final class IntPair {
    final int first;
    final int second;

    IntPair(IntPairOwner owner, int first, int second) {
        this.first = first;
        this.second = second;
    }
}
