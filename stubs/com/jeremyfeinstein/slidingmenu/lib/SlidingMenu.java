package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves: a menu
 * that slides in over the activity's content. It hands the work on to androidx DrawerLayout.
 */
public class SlidingMenu extends DrawerLayout {

    private View menu;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * Inflates the menu layout and puts it at the end edge (the right one in a right-to-left
     * layout), width pixels wide.
     */
    public void setMenu(int layoutRes, int width) {
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(menu, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    /**
     * Moves the activity's content view into this layout and puts this layout in its place, so
     * that the menu views are found through the activity's findViewById.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View main = content.getChildAt(0);
        content.removeView(main);
        addView(main, 0, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Opens the menu when it is closed, closes it when it is open. */
    public void toggle(boolean animate) {
        if (isMenuShowing())
            closeDrawer(menu, animate);
        else
            openDrawer(menu, animate);
    }

    public boolean isMenuShowing() {
        return menu != null && isDrawerOpen(menu);
    }
}
