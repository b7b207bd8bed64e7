/*
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
package ir.tapsell.plus;

public final class PlaceholderHolder {
}
