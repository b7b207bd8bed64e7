/*
 * Declares an empty abstract base type with no members or behavior.
 */
package ir.tapsell.plus;

public abstract class AbstractRange {}
