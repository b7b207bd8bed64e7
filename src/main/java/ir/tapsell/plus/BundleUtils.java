package ir.tapsell.plus;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class BundleUtils {
    /** Returns the sub-bundle with the given key, or a fresh empty bundle if absent. */
    public static Bundle getOrCreateBundle(Bundle bundle, String key) {
        // A new empty bundle is not stored back into the parent; callers must put it themselves.
        Bundle nested = bundle.getBundle(key);
        return nested != null ? nested : new Bundle();
    }

    /** Sets a sub-bundle value unless it is null. */
    public static void putBundleIfNotNull(Bundle bundle, String key, Bundle value) {
        if (value != null) {
            bundle.putBundle(key, value);
        }
    }

    /** Sets a string value unless it is null. */
    public static void putStringIfNotNull(Bundle bundle, String key, String value) {
        if (value != null) {
            bundle.putString(key, value);
        }
    }

    /** Sets a list value unless it is null. */
    public static void putStringListIfNotNull(Bundle bundle, String key, List value) {
        if (value != null) {
            // putStringArrayList needs an ArrayList, so the list is copied. Later changes to the
            // caller's list do not reach the bundle.
            bundle.putStringArrayList(key, new ArrayList<>(value));
        }
    }

    /** Sets an int value when {@code condition} is true. */
    public static void putIntIfTrue(Bundle bundle, String key, int value, boolean condition) {
        // When the condition is false, nothing is written and any value already under the key
        // stays.
        if (condition) {
            bundle.putInt(key, value);
        }
    }

    /** Sets a string value when {@code condition} is true and the value is not null. */
    public static void putStringIfTrue(Bundle bundle, String key, String value, boolean condition) {
        // Both the condition and a non-null value are required. Otherwise any existing entry is
        // left untouched.
        if (condition && value != null) {
            bundle.putString(key, value);
        }
    }

    /** Sets a boolean value when {@code condition} is true. */
    public static void putBooleanIfTrue(Bundle bundle, String key, boolean value, boolean condition) {
        if (condition) {
            bundle.putBoolean(key, value);
        }
    }
}
