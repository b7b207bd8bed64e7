package ir.tapsell.plus;

/**
 * The outcome of a like or unlike request, delivered on the UI thread.
 */
interface LikeCallback {
    void onSuccess();

    /** The message to show, or null when it was already shown another way. */
    void onFailure(String errorMessage);
}
