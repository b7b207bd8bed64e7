/*
 * Keeps one process-wide registry of Google Analytics trackers. initialize must run exactly once
 * before getInstance, and get then builds each Target's tracker on its first request and returns
 * the cached tracker afterwards.
 */
package ir.zendatia.papillon.papillonchef.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ir.zendatia.papillon.papillonchef.R;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers instance;

    /**
     * A second call throws instead of replacing the instance, so trackers already handed out stay
     * the ones held in the map.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private final Map<Target, Tracker> trackers = new HashMap<>();
    private final Context appContext;

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // context.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads asking for the same target cannot both create a tracker.
     * APP trackers also get advertising-ID collection enabled.
     */
    public synchronized Tracker get(Target target) {
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    tracker.enableAdvertisingIdCollection(true);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }

            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }
}
