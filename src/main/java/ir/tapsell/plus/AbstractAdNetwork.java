/*
 * Empty abstract class with no members or state; other classes may extend it.
 */
package ir.tapsell.plus;

public abstract class AbstractAdNetwork {
}
