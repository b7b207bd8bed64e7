/*
 * Empty abstract base class; subclasses inherit no fields or methods from it.
 */
package ir.tapsell.plus;

public abstract class BaseTaskB {
}
