package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.view.View;

/**
 * The back button of the old screens' action bar: does what the Back key does on that screen.
 */
public class BackClickListener implements View.OnClickListener {

    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
