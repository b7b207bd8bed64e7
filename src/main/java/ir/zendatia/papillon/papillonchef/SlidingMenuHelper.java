package ir.zendatia.papillon.papillonchef;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Builds the side menu of a screen: a SlidingMenu holding the menu layout at the end edge, whose
 * items MainMenu wires. Must run after the activity has set its content view.
 */
public class SlidingMenuHelper {

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private MainMenu mainMenu;

    public SlidingMenuHelper(Activity activity) {
        this.activity = activity;
    }

    /** Builds the menu on the first call; later calls return the same menu. */
    public SlidingMenu createMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(activity);
            slidingMenu.setMenu(R.layout.menu, activity.getResources().getDimensionPixelSize(R.dimen.nav_drawer_width));
            slidingMenu.attachToActivity(activity);
            mainMenu = new MainMenu(activity);
            mainMenu.init();
        }
        return slidingMenu;
    }

    /** Redraws the user header of the menu, e.g. after a login. */
    public void refresh() {
        if (mainMenu != null)
            mainMenu.refresh();
    }
}
