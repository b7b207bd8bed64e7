/*
 * Interface extending SessionComponent with calls to set a listener, show and log messages, clear
 * state, and read readiness and settings.
 */
package ir.tapsell.plus;

public interface AdSessionController extends SessionComponent {
    void setEventListener(SessionEventListener listener);

    void showMessage(String str);

    void logEvent(String str);

    void clearState();

    void logWarning(String str);

    boolean isReady();

    SessionSettings getSettings();
}
