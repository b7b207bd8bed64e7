package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

/**
 * "Rate us" of the exit dialog: opens the app's rating page in the store (in a browser when the
 * store app can't be opened); from then on the dialog offers its "don't ask again" box.
 */
public class ExitNeutralListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final SharedPreferences prefs;

    public ExitNeutralListener(Activity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            prefs.edit().putBoolean("showExitCheckBox", true).apply();
            BazaarHelper.openStoreEditPage(activity.getApplicationContext(), activity.getPackageName(), BazaarHelper.bazaarWebUrl);
            Toast.makeText(activity.getApplicationContext(), "با ۵ ستاره از ما حمایت کنید", Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BazaarHelper.bazaarWebUrl)));
        }
    }
}
