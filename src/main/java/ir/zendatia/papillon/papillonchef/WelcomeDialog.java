/*
 * Builds a title-less dialog from the d_welcome layout, sets both of its texts in the app font,
 * and lets the OK text close it.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shown once after the install on the old home page: the app's name and a button that closes it.
 */
public class WelcomeDialog extends Dialog {

    /**
     * Kept so that the font lookup receives the activity rather than the dialog.
     */
    private final Activity activity;

    public WelcomeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects a window feature request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_welcome);
        ((TextView) findViewById(R.id.tv_welcome_title)).setTypeface(AppUtils.getFontTypeFace(activity));
        TextView ok = findViewById(R.id.tv_welcome_ok);
        ok.setTypeface(AppUtils.getFontTypeFace(activity));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only dismisses the dialog; nothing is saved here.
                dismiss();
            }
        });
    }
}
