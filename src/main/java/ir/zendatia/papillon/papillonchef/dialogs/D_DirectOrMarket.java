/*
 * Gives the user two ways to get a new app version: open this package's page in the app market
 * through Market.OpenAppInMarket, or send a VIEW intent for downloadUrl. Either choice dismisses
 * this dialog and, when dismissParent is true, also the newVersionDialog passed in. It reuses the
 * d_list_choose layout and relabels its two text views.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Market;
import ir.zendatia.papillon.papillonchef.R;

public class D_DirectOrMarket extends Dialog
{
    Activity activity;
    Typeface fontTypeface;
    private String downloadUrl;
    /**
     * When true, both buttons also dismiss newVersionDialog, so that dialog must not be null in
     * that case.
     */
    private boolean dismissParent;
    private Dialog newVersionDialog;

    public D_DirectOrMarket(Activity a, String downloadUrl, Dialog newVersionDialog, boolean dismissParent)
    {
        super(a);
        this.activity = a;
        this.downloadUrl = downloadUrl;
        this.newVersionDialog = newVersionDialog;
        this.dismissParent = dismissParent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_list_choose);

        // width of dialog
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Uses 90% of the screen width, dropping to 55% when the screen is wider than it is tall.
        int dialogWidth = (int) (metrics.widthPixels * 0.9);
        int dialogHeight = (int) (metrics.heightPixels * 0.9);
        if (dialogWidth > dialogHeight)
        {
            dialogWidth = (int) (metrics.widthPixels * 0.55);
        }
        if (getWindow() != null)
        {
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        fontTypeface = AppUtils.getFontTypeFace(activity);
        // The layout's gallery and camera views are reused here as the market option and the
        // direct download option.
        TextView gallery = findViewById(R.id.tv_gallery);
        gallery.setTypeface(fontTypeface);
        gallery.setText("دانلود از " + Market.MARKET_NAME_PERSIAN);
        TextView camera = findViewById(R.id.tv_camera);
        camera.setTypeface(fontTypeface);
        camera.setText("دانلود مستقیم");

        gallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Market.OpenAppInMarket(activity, "ir.zendatia.papillon.papillonchef", Market.MARKET_APP_URL);
                dismiss();
                if(dismissParent){
                    newVersionDialog.dismiss();
                }
            }
        });

        camera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens downloadUrl with whatever app handles a VIEW intent for that URI.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                activity.startActivity(i);
                dismiss();
                if(dismissParent){
                    newVersionDialog.dismiss();
                }
            }
        });
    }
}
