package ir.tapsell.plus;

/**
 * Called by the login-required dialog once the user has logged in or registered.
 */
public interface LoginRequiredListener {
    void a();
}
