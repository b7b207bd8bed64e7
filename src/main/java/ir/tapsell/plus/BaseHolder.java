/*
 * Declares a public abstract base class with no members of its own.
 */
package ir.tapsell.plus;

public abstract class BaseHolder {
}
