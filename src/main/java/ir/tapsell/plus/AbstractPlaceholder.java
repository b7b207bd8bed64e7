/*
 * Declares an abstract class with no members, so subclasses inherit no state or behaviour from it.
 */
package ir.tapsell.plus;

public abstract class AbstractPlaceholder {
}
