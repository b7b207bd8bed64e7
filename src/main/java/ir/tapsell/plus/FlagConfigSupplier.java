/*
 * Returns the string stored under "flag_configuration" in the given SharedPreferences, or "{}"
 * when that key is absent. Nothing is cached.
 */
package ir.tapsell.plus;

import android.content.SharedPreferences;

public final class FlagConfigSupplier implements ConfigValueSource {
    public final SharedPreferences preferences;

    public FlagConfigSupplier(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    @Override // ir.tapsell.plus.ConfigValueSource
    public final Object getValue() {
        return this.preferences.getString("flag_configuration", "{}");
    }
}
