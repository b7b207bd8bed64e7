/*
 * Abstract base with no members, adding nothing to Object.
 */
package ir.tapsell.plus;

public abstract class EmptyBase {}
