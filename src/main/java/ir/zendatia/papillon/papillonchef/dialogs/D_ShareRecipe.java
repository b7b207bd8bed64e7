/*
 * Shows a two-option dialog that shares a recipe either as a link or as plain text through the
 * system share chooser. The constructor stores the link text, the plain text and the subject, and
 * onCreate sizes the window, relabels two rows of a reused layout and attaches one share action to
 * each row. Both actions send a text/plain ACTION_SEND with the same subject and then close the
 * dialog.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.R;

/**
 * The three strings come from the caller and are only read when the user taps a row.
 */
public class D_ShareRecipe extends Dialog {
    private Activity activity;
    Typeface fontTypeface;
    private String linkText, plainText, subject;


    /**
     * l is the link text, p is the plain text and s is the subject shared by both options.
     */
    public D_ShareRecipe(Activity a, String l, String p, String s) {
        super(a);
        this.activity = a;
        this.linkText = l;
        this.plainText = p;
        this.subject = s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_list_choose);

        // set dialog width and height
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Uses 90% of each side, and 55% of the width in landscape; for example, at 1920x1080 the
        // width goes from 1728 to 1056.
        int screenWidth = (int) (displayMetrics.widthPixels * 0.9);
        int screenHeight = (int) (displayMetrics.heightPixels * 0.9);
        if (screenWidth > screenHeight)
            screenWidth = (int) (displayMetrics.widthPixels * 0.55);
        if (getWindow() != null)
            getWindow().setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        fontTypeface = AppUtils.getFontTypeFace(activity);
        // Reuses a layout whose rows have gallery and camera ids, so the code replaces their
        // labels with the two share options.
        TextView T = findViewById(R.id.tv_gallery);
        T.setTypeface(fontTypeface);
        T.setText("به اشتراک گذاری لینک");

        T = findViewById(R.id.tv_camera);
        T.setTypeface(fontTypeface);
        T.setText("به اشتراک گذاری متن");


        // select share link mode
        findViewById(R.id.tv_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser lets the user pick the receiving app each time, and the dialog
                // closes after the chooser has been launched.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, linkText);
                activity.startActivity(Intent.createChooser(sharingIntent, "به اشتراک گذاری"));
                dismiss();
            }
        });

        // select share text mode
        findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, plainText);
                activity.startActivity(Intent.createChooser(sharingIntent, "به اشتراک گذاری"));
                dismiss();
            }
        });
    }
}
