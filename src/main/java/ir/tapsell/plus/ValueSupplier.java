/*
 * Declares one no-argument method that returns a PendingResult.
 */
package ir.tapsell.plus;

public interface ValueSupplier {
    PendingResult supply();
}
