/*
 * Empty abstract base class; it declares no members and no behavior of its own.
 */
package ir.tapsell.plus;

public abstract class BaseMarker2 {
}
