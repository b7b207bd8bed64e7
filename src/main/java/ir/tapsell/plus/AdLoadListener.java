/*
 * Callbacks for an ad's load, show, close and failure events.
 */
package ir.tapsell.plus;

public interface AdLoadListener {

    void onLoaded();

    void onShown();

    void onClosed();

    void onFailed(String error);
}
