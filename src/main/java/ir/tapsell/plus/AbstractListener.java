/*
 * Base listener whose finish and message callbacks do nothing unless overridden.
 */
package ir.tapsell.plus;

abstract class AbstractListener {
    void onFinish() {}
    void onMessage(String info) {}
}
