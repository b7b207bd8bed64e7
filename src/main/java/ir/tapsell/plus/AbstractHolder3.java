/*
 * Declares an empty public abstract type with no members or behaviour.
 */
package ir.tapsell.plus;

public abstract class AbstractHolder3 {
}
