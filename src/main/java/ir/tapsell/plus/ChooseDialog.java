/*
 * Shows a two-option dialog over an activity and reports the user's pick to an OptionListener.
 * onCreate inflates the layout, sizes the window from the screen metrics, fills both option labels
 * and wires their clicks. Each click handler calls the listener first and then dismisses the
 * dialog.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.R;

public class ChooseDialog extends Dialog {

    public Activity activity;
    private final String option1Text;
    private final String option2Text;
    private final OptionListener listener;

    public ChooseDialog(Activity activity, String option1Text, String option2Text, OptionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.option1Text = option1Text;
        this.option2Text = option2Text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_choose);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Width starts at 80% of the screen, and on a wide screen it shrinks to 55%: a 2000x1000
        // screen gives 1600 > 800, so the width becomes 1100. The height only serves this test,
        // since the window height wraps its content.
        int dialogWidth = (int) (screenWidth * 0.80);
        int dialogHeight = (int) (screenHeight * 0.80);

        if (dialogWidth > dialogHeight)
            dialogWidth = (int) (screenWidth * 0.55);

        if (getWindow() != null)
            getWindow().setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView option1TextView = findViewById(R.id.tv_option1);
        option1TextView.setText(option1Text);

        TextView option2TextView = findViewById(R.id.tv_option2);
        option2TextView.setText(option2Text);

        option1TextView.setOnClickListener(this::onOption1Click);
        option2TextView.setOnClickListener(this::onOption2Click);
    }

    /**
     * The listener is invoked before dismiss(), so its work starts while the dialog is still
     * showing.
     */
    private void onOption1Click(View view) {
        listener.onOption1();
        dismiss();
    }

    private void onOption2Click(View view) {
        listener.onOption2();
        dismiss();
    }
}
