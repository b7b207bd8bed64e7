/*
 * Callback contract for error, event, completion and visibility-toggle notifications.
 */
package ir.tapsell.plus;

public interface CallbackListener2 {
    void onError(String error);
    void onEvent(String eventData);
    void onDone();
    void onToggle(boolean visible);
}
