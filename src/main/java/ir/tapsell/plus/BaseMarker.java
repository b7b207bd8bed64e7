/*
 * Empty abstract base class that declares no members or behavior of its own.
 */
package ir.tapsell.plus;

public abstract class BaseMarker {
}
