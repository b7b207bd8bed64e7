/*
 * Declares an empty abstract class with no members or behavior of its own.
 */
package ir.tapsell.plus;

public abstract class AbstractBase1 {
}
