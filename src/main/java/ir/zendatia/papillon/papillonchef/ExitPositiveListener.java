package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * "Exit" of the exit dialog: relaunches the launcher with CLEAR_TOP and an "exit" extra, then
 * finishes the screen.
 */
public class ExitPositiveListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public ExitPositiveListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putBoolean("exit", true);
        i.putExtras(b);
        activity.startActivity(i);
        activity.finish();
    }
}
