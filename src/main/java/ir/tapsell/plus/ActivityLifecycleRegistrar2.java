package ir.tapsell.plus;

import android.app.Application;

/**
 * Hands one activity lifecycle event to each callback it is dispatched to.
 */
public interface ActivityLifecycleRegistrar2 {
    void dispatch(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks);
}
