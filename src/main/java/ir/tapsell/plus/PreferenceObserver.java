/*
 * Watches shared preference files and tells one change observer when a watched key changes to a
 * listed value. register attaches one listener per file name and keeps it in a map.
 * notifyIfListening takes a key-to-values map and calls notifyChanged when the set for the changed
 * key contains the value. A separate callback list is filled by addCallback and read through the
 * static accessor.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PreferenceObserver {
    private final List callbacks = new ArrayList();
    private final Context context;
    /**
     * Maps file names to their listeners. It records which files are already watched, and it keeps
     * each listener strongly reachable because SharedPreferences holds registered listeners only
     * weakly.
     */
    private final Map listeners;
    private final ChangeObserver observer;

    PreferenceObserver(Context context, ChangeObserver changeObserver) {
        HashMap map = new HashMap();
        this.listeners = map;
        this.context = context;
        this.observer = changeObserver;
    }

    static List getCallbacks(PreferenceObserver preferenceObserver) {
        return preferenceObserver.callbacks;
    }

    final synchronized void addCallback(ChangeCallback callback) {
        this.callbacks.add(callback);
    }

    final void notifyIfListening(Map<String, Set> listeners, SharedPreferences prefs, String key, String value) {
        // Both key and value must match. An absent key, or a set without the value, causes no
        // notification.
        if (listeners.containsKey(key) && listeners.get(key).contains(value)) {
            this.observer.notifyChanged();
        }
    }

    final synchronized void register(String str) {
        // A repeated register for the same name returns early, so no file gets a second listener.
        if (this.listeners.containsKey(str)) {
            return;
        }
        SharedPreferences sharedPreferences;
        // The reserved name __default__ selects the app's default preferences; any other name
        // opens that file in private mode.
        if (str == null || !str.equals("__default__")) {
            sharedPreferences = this.context.getSharedPreferences(str, 0);
        } else {
            Context context = this.context;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        PrefChangeListener prefChangeListener = new PrefChangeListener(this, str);
        this.listeners.put(str, prefChangeListener);
        sharedPreferences.registerOnSharedPreferenceChangeListener(prefChangeListener);
    }
}
