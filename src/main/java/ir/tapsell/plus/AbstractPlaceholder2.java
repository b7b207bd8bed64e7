/*
 * Empty abstract base class that declares no members for subclasses to inherit.
 */
package ir.tapsell.plus;

public abstract class AbstractPlaceholder2 {
}
