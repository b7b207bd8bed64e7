/*
 * A callback with one no-argument method, called to report a result.
 */
package ir.tapsell.plus;

public interface ResultListener2 {
    void onResult();
}
