/*
 * Empty public abstract class with no members or constructors of its own.
 */
package ir.tapsell.plus;

public abstract class AbstractDescriptor {
}
