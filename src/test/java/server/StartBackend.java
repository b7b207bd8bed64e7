package server;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the backend stand-in before each Robolectric test sets up the app, so that the app's
 * cached HTTP clients are built after the JVM trusts the stand-in's certificate.
 */
public class StartBackend implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Backend.start();
    }
}
