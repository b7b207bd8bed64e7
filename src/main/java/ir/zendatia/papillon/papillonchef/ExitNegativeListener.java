/*
 * Closes the exit dialog by cancelling it, which also fires any cancel listener set on that
 * dialog.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Cancel" of the exit dialog.
 */
public class ExitNegativeListener implements DialogInterface.OnClickListener {

    public ExitNegativeListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
