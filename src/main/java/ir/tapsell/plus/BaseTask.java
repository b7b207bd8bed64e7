/*
 * Declares a package-private abstract base class with no fields or methods.
 */
package ir.tapsell.plus;

abstract class BaseTask {
}
