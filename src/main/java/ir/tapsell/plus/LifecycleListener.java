/*
 * Listener interface with two no-argument callbacks, onStart and onStop.
 */
package ir.tapsell.plus;

public interface LifecycleListener {
    void onStart();

    void onStop();

}
