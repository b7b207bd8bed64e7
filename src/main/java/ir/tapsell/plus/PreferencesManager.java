/*
 * Wraps a single SharedPreferences file behind a lazily created shared instance. init must be
 * called with a Context before any getter or putter, because getPreferences throws until then.
 * Besides typed reads and apply-based writes, it stores the SDK configuration as Gson JSON under
 * one key. It also keeps a separate expiry timestamp, 15 minutes after the last refresh, which
 * isConfigExpired compares with the current time.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;

import ir.tapsell.plus.model.SdkConfigurationModel;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.concurrent.TimeUnit;

/**
 * handles preferences
 */

public class PreferencesManager {

    private static PreferencesManager instance;
    private SharedPreferences preferences;
    private final String defaultValue = "";

    /**
     * 15 minutes is 900000 milliseconds.
     */
    private final static Long CONFIG_EXPIRY_MILLIS = TimeUnit.MINUTES.toMillis(15);
    private final static String CONFIG_KEY = "tapsell-plus-configuration-key";
    private final static String CONFIG_EXPIRY_KEY = "config-expire";

    private final boolean enabled = true;
    private static final String TAG = "PreferencesManager";

    public static PreferencesManager getInstance() {
        // The first check is unsynchronized; createInstance repeats it under the class lock, so
        // concurrent first calls still create only one manager.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }


    private SharedPreferences getPreferences() {
        if (preferences == null)
            throw new RuntimeException("pref in null");
        return preferences;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            Logger.i(false, TAG, "make instance");
            instance = new PreferencesManager();
        }
    }

    public int getInt2(String key, int defaultInt) {
        return getPreferences().getInt(key, defaultInt);
    }

    public long getLong2(String key, long defaultLong) {
        return getPreferences().getLong(key, defaultLong);
    }

    public String getString2(String key, String defaultString) {
        return getPreferences().getString(key, defaultString);
    }

    public void init(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; calling init again fetches the same named file through
        // the new context.
        preferences = context.getSharedPreferences("tapsellPlusPreferences", 0);
    }

    public void saveConfig(SdkConfigurationModel config){
        putString(CONFIG_KEY, GsonHelper.getCustomGson().toJson(config));
    }

    public SdkConfigurationModel getConfig(){
        String config = getStringOrEmpty(CONFIG_KEY);
        SdkConfigurationModel sdkConfigurationModel = (SdkConfigurationModel) GsonHelper.getCustomGson().fromJson(config, SdkConfigurationModel.class);
        // When nothing usable is stored, a fresh model with an empty sentry URL and stack traces
        // enabled is returned, but it is not saved.
        if (sdkConfigurationModel == null) {
            sdkConfigurationModel = new SdkConfigurationModel();
            sdkConfigurationModel.setSentryURL("");
            sdkConfigurationModel.setStackTraceEnabled(true);
        }
        return sdkConfigurationModel;
    }

    public boolean isConfigExpired(){
        long now = System.currentTimeMillis();
        // A missing timestamp defaults to now and so counts as expired. For example, after a
        // refresh at 1000 ms the config is expired from 901000 ms on.
        return getLong2(CONFIG_EXPIRY_KEY, now) <= now;
    }

    public void refreshConfigExpiry(){
        // This is separate from saveConfig, so storing a config does not by itself restart the
        // 15-minute window.
        putLong(CONFIG_EXPIRY_KEY, System.currentTimeMillis() + CONFIG_EXPIRY_MILLIS);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background,
        // reporting no result.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getStringOrEmpty(String key) {
        return getPreferences().getString(key, defaultValue);
    }

    public int getIntOrZero(String key) {
        return getPreferences().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

}
