/*
 * Sets up the process-wide application object at startup: it stores itself as a static singleton,
 * starts each of two ad SDKs when its flag in the "adMngr" preferences allows it, tags the crash
 * logger with the logged-in user's id, and finally initializes the analytics trackers that
 * trackEvent sends through.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.HitBuilders;

import ir.tapsell.plus.BaseApplication;
import ir.zendatia.papillon.papillonchef.util.AnalyticsTrackers;

public class MyApplication extends BaseApplication {
    /**
     * Assigned only in onCreate, so getInstance returns null before the application has been
     * created.
     */
    private static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * Sends one event hit on the app tracker; throws if the trackers were never initialized.
     */
    public void trackEvent(String category, String action) {
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
                .send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            instance = this;
            Context context = getApplicationContext();
            SharedPreferences defaults = context.getSharedPreferences("adMngr", 0);
            // Each SDK start has its own try block, so a failure in one still lets the other and
            // the analytics setup run.
            try {
                // A missing key reads as true, so the SDK starts unless the flag was explicitly
                // stored as false.
                if (defaults.getBoolean("init_1", true)) {
                    AdManager.initAdSdk(context);
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
            try {
                if (defaults.getBoolean("init_2", true)) {
                    AdManager.initTapsell(context);
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
            // The user id is passed to Logger.setUserId only for a logged-in user.
            if (UserSession.isLoggedIn(context))
                Logger.setUserId(UserSession.getHid(context));
            // Runs last, so if the session lookup above throws, the outer catch only logs it and
            // the trackers stay uninitialized.
            AnalyticsTrackers.initialize(this);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
}
