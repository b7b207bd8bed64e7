package ir.tapsell.plus;

/**
 * Joins ReadableCallback and WritableCallback into one type for implementers.
 */
public interface CombinedListener extends ReadableCallback, WritableCallback {
}
