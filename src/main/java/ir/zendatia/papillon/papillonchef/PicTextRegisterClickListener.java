/*
 * Opens the login-or-register dialog D_LR when the block is tapped, on a transparent window
 * background and with no callback.
 */
package ir.zendatia.papillon.papillonchef;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;

/**
 * A picture-and-text feature block of type "register": offers logging in or registering.
 */
public class PicTextRegisterClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;

    public PicTextRegisterClickListener(Ac_Page1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A null message makes D_LR hide its explanation text, so only its buttons show.
        D_LR dialog = new D_LR(activity, null);
        // Clears the default dialog frame so that only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
