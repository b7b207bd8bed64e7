package ir.tapsell.plus;

/**
 * Told by LoginDialog or RegisterDialog once the user has logged in or registered.
 */
public interface OnLoginListener {
    void onLoggedIn();
}
