/*
 * Loads for a given activity and reports the outcome as a LoadResult through the nested
 * LoadCallback.
 */
package ir.tapsell.plus;

import android.app.Activity;

public interface ActivityLoader {
    void load(Activity activity, LoadCallback callback);

    public interface LoadCallback {
        void onLoaded(LoadResult result);
    }
}
