package ir.tapsell.plus.model;

/**
 * Stand-in for the Tapsell Plus SDK's configuration model, which no registry serves: the settings
 * PreferencesManager stores as JSON.
 */
public class SdkConfigurationModel {

    private String sentryURL;
    private boolean stackTraceEnabled;

    public void setSentryURL(String sentryURL) {
        this.sentryURL = sentryURL;
    }

    public void setStackTraceEnabled(boolean stackTraceEnabled) {
        this.stackTraceEnabled = stackTraceEnabled;
    }
}
