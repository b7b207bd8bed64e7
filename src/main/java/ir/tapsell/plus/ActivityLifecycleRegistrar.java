/*
 * Contract for handing activity lifecycle callbacks to whatever registers them with the
 * application.
 */
package ir.tapsell.plus;

import android.app.Application;

public interface ActivityLifecycleRegistrar {
    void registerCallbacks(Application.ActivityLifecycleCallbacks callbacks);
}
