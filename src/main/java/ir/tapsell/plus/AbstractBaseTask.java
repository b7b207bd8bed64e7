/*
 * Empty package-private abstract subclass of BaseTask that adds no members.
 */
package ir.tapsell.plus;

abstract class AbstractBaseTask extends BaseTask {
}
