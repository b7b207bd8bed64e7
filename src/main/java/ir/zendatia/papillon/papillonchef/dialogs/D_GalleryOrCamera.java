/*
 * Shows a small untitled dialog with two choices over the recipe-sending activity that created it.
 * Tapping either choice calls the matching handler on that activity, gallery or camera, and then
 * closes the dialog. The same activity supplies the display metrics used for sizing, the font
 * applied to both options and both callbacks.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_Recipe_Send;
import ir.zendatia.papillon.papillonchef.R;

public class D_GalleryOrCamera extends Dialog {

    Typeface typeface;
    /**
     * The owning activity. It is passed to the superclass as the dialog's context and is also the
     * target of both click callbacks, so the dialog needs no other reference.
     */
    private Ac_Recipe_Send recipeSend;

    public D_GalleryOrCamera(Ac_Recipe_Send ac) {
        super(ac);
        recipeSend = ac;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.d_list_choose);

        //get the dimension and set the width
        DisplayMetrics dm = recipeSend.getResources().getDisplayMetrics();
        // Width is 90% of the screen width unless the screen is wider than tall; for example
        // 1080x1920 gives 972 px, while 1920x1080 gives 1728 > 972, so the width becomes 1920 *
        // 0.55 = 1056 px.
        int screenwidth = (int) ((int) dm.widthPixels * 0.9);
        int screenheight2 = (int) ((int) dm.heightPixels * 0.9);
        if (screenwidth > screenheight2) screenwidth = (int) (dm.widthPixels * .55);
        if (getWindow() != null)
            getWindow().setLayout(screenwidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        typeface = AppUtils.getFontTypeFace(recipeSend);

        TextView tvProfile = findViewById(R.id.tv_gallery);
        tvProfile.setTypeface(typeface);
        TextView tvEmail = findViewById(R.id.tv_camera);
        tvEmail.setTypeface(typeface);


        tvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity handler runs before dismiss, so the choice reaches the activity
                // even though the dialog closes right after.
                recipeSend.maincard_gallery();
                dismiss();
            }
        });
        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recipeSend.maincard_camera();
                dismiss();
            }
        });


    }


}
