/*
 * Declares an empty public abstract type with no members at all.
 */
package ir.tapsell.plus;

public abstract class AbstractPlaceholder4 {
}
