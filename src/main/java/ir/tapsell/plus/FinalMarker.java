/*
 * Declares an empty final class that has no members and cannot be subclassed.
 */
package ir.tapsell.plus;

public final class FinalMarker {
}
