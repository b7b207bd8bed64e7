/*
 * Immutable pair that links a PairedValue with an ExecutorSource, set once in the constructor.
 */
package ir.tapsell.plus;

public final class ObjectPair {
    public final PairedValue first;
    public final ExecutorSource second;

    public ObjectPair(PairedValue first, ExecutorSource second) {
        this.first = first;
        this.second = second;
    }
}
