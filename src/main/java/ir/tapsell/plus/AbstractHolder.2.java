package ir.tapsell.plus;

/**
 * Package-private abstract base with no members.
 */
abstract class AbstractHolder {

}
