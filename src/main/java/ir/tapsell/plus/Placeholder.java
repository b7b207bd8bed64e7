/*
 * Empty final class with no members and no behavior of its own.
 */
package ir.tapsell.plus;

public final class Placeholder {
}
