/*
 * Shows two text choices and reports the one the user taps to a tapsell OptionListener, then
 * closes. The constructor stores the two labels and the listener. onCreate sizes the window, puts
 * the labels and the app font on the two text views, and wires each view to onOption1 or
 * onOption2. Closing the dialog without tapping an option calls neither method.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.R;
import ir.tapsell.plus.OptionListener;

public class D_Choose extends Dialog {

    Typeface typeface ;
    public Activity activity;
    private String option1Text, option2Text ;
    private OptionListener listener ;

    public D_Choose(Activity context, String op1, String op2, OptionListener listener){
        super(context) ;
        this.activity = context ;
        this.listener = listener ;
        this.option1Text = op1 ;
        this.option2Text = op2 ;
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance); requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_choose);

        // resize dialog
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Narrower than the other dialogs: 80% of the width, or 55% when the screen is wider than
        // tall. A 1080x2400 screen gives 864 px.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.8);
        int dialogHeight = (int) (displayMetrics.heightPixels * 0.8);
        if(dialogWidth > dialogHeight)dialogWidth = (int) (displayMetrics.widthPixels * 0.55);
        if(getWindow() != null)getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        // init
        typeface = AppUtils.getFontTypeFace(activity);
        final TextView op1 = findViewById(R.id.tv_option1) ;
        op1.setText(option1Text);
        op1.setTypeface(typeface);
        final TextView op2 = findViewById(R.id.tv_option2) ;
        op2.setText(option2Text);
        op2.setTypeface(typeface);

        // on Clicks
        op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On both buttons the listener callback runs before the dialog is dismissed.
                listener.onOption1();
                D_Choose.this.dismiss();
            }
        });

        op2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOption2();
                D_Choose.this.dismiss();
            }
        });
    }
}
