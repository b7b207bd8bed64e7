/*
 * Wraps one activity so that each dispatch reports it as paused by calling onActivityPaused on
 * whatever lifecycle callback is passed in.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Application;

final class ActivityPauseNotifier implements ActivityLifecycleRegistrar2 {
    final Activity activity;

    ActivityPauseNotifier(LifecycleCallbacksRegistry registry, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void dispatch(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        activityLifecycleCallbacks.onActivityPaused(this.activity);
    }
}
