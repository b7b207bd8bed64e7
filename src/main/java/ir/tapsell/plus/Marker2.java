package ir.tapsell.plus;

/**
 * Declares an empty interface with no methods, usable only as a type.
 */
public interface Marker2 {
}
