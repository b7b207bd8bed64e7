/*
 * Holds an activity and a load callback so that a registry can later start the load on any
 * ActivityLoader it applies this action to.
 */
package ir.tapsell.plus;

import android.app.Activity;

public final class ActivityBuilderCallback implements LoaderRegistry.LoaderAction {
    public final Activity activity;
    public final ActivityLoader.LoadCallback callback;

    public ActivityBuilderCallback(Activity activity2, ActivityLoader.LoadCallback loadCallback) {
        this.activity = activity2;
        this.callback = loadCallback;
    }

    @Override // ir.tapsell.plus.LoaderRegistry.LoaderAction
    public final void apply(ActivityLoader mediaLoader) {
        mediaLoader.load(this.activity, this.callback);
    }
}
