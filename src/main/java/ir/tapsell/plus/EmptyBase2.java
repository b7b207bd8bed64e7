/*
 * An abstract base type with no members, usable only as a supertype.
 */
package ir.tapsell.plus;

public abstract class EmptyBase2 {
}
