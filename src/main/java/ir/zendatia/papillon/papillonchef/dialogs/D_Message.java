/*
 * Shows a plain message dialog with a title and a single close button over any activity. The
 * constructor only stores its inputs, and onCreate applies them. It sizes the window from the
 * activity's display metrics, applies the app font, optionally reveals the app icon and optionally
 * replaces the close button's text.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.R;

public class D_Message extends Dialog {
    /**
     * The activity is used both as the dialog context and as the source of the display metrics and
     * font.
     */
    public Activity activity;
    String message;
    private String title;
    private boolean showIcon;
    private String buttonText;

    /**
     * When showIcon is false, nothing is changed on the icon view, so it keeps whatever visibility
     * the layout gives it.
     */
    public D_Message(Activity a, String message2, String title2, boolean showIcon) {
        super(a);
        activity = a;
        message = message2;
        title = title2;
        this.showIcon = showIcon;
    }

    /**
     * Same dialog with buttonText on its close button.
     */
    public D_Message(Activity a, String message2, String title2, String buttonText, boolean showIcon) {
        // Delegates to the four-argument constructor, so every other field is set the same way
        // before buttonText is stored.
        this(a, message2, title2, showIcon);
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.d_message);

        //get the dimension and set the width
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenwidth = (int) ((int) dm.widthPixels * 0.9);
        int screenheight2 = (int) ((int) dm.heightPixels * 0.9);
        // For example, 1080x1920 gives a width of 972 px; 1920x1080 is wider than tall, so the
        // width falls back to 1920 * 0.55 = 1056 px.
        if (screenwidth > screenheight2) screenwidth = (int) (dm.widthPixels * .55);
        if (getWindow() != null)
            getWindow().setLayout(screenwidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        Typeface tf = AppUtils.getFontTypeFace(activity);

        TextView tvMsg = findViewById(R.id.tv_message);
        tvMsg.setTypeface(tf);
        tvMsg.setText(message);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(tf);
        tvTitle.setText(title);
        if (showIcon) findViewById(R.id.appicon).setVisibility(View.VISIBLE);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setTypeface(tf);
        // A null buttonText, as set by the shorter constructor, leaves the close button with its
        // layout text.
        if (buttonText != null) tvCancel.setText(buttonText);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


}
