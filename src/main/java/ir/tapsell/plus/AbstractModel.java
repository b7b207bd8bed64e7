/*
 * Declares an empty abstract class that adds no fields or methods.
 */
package ir.tapsell.plus;

public abstract class AbstractModel {
}
