package ir.tapsell.plus;

import android.app.Application;

/**
 * Abstraction for registering activity lifecycle callbacks on an Application.
 */
public interface ActivityLifecycleRegistrar2 {
    void register(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks);
}
