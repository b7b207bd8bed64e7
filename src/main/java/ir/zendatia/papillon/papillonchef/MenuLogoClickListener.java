package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * The menu logo of the old screens' action bar: opens or closes the side menu, as the menu key
 * does through the screen's onMenuOpened.
 */
public class MenuLogoClickListener implements View.OnClickListener {

    private final Activity activity;

    public MenuLogoClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
    }
}
