package ir.zendatia.papillon.papillonchef;

import android.view.View;

/**
 * A picture-and-text feature block of type "menu": opens the side menu.
 */
public class PicTextMenuClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;

    public PicTextMenuClickListener(Ac_Page1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.slidingMenu.toggle(true);
    }
}
