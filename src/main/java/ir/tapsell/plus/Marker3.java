package ir.tapsell.plus;

/**
 * Marker interface with no methods.
 */
public interface Marker3 {
}
