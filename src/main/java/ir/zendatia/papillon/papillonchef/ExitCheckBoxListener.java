/*
 * Saves the inverse of the box's state under "showExitDialog" on every change, so a checked box
 * turns the exit dialog off.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * The "don't ask again" box of the exit dialog.
 */
public class ExitCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

    private final SharedPreferences prefs;

    public ExitCheckBoxListener(Activity activity, SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply writes to disk asynchronously, but readers of prefs see the new value at once.
        prefs.edit().putBoolean("showExitDialog", !isChecked).apply();
    }
}
