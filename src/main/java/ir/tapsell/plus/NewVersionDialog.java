/*
 * Dialog announcing an app update, showing a release note, an icon and a change log, with cancel,
 * later and download buttons. onCreate sets the layout and width and only then wires the views in
 * bindViews. An updateType of 1 makes the update mandatory: cancel and later only show an alert
 * and leave the dialog open. The other two choices write to the "sp_nv_notified" key of the
 * "UI_Properties" shared preferences before dismissing. Download opens a D_DirectOrMarket dialog
 * and leaves this one showing.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.dialogs.D_DirectOrMarket;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

public class NewVersionDialog extends Dialog {
    Activity activity;
    private int updateType;
    private String notifiedVersion;
    private String releaseNote;
    private String iconUrl;
    private String downloadUrl;
    private String changeLog;

    public NewVersionDialog(Activity activity, int updateType, String notifiedVersion, String releaseNote, String iconUrl, String downloadUrl, String changeLog) {
        super(activity);
        this.activity = activity;
        this.updateType = updateType;
        this.notifiedVersion = notifiedVersion;
        this.releaseNote = releaseNote;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.changeLog = changeLog;
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.tv_releasenote)).setText(this.releaseNote);
        // The icon is loaded from iconUrl with the launcher icon passed as the default drawable.
        ImageLoader.LoadImage(this.activity, (ImageView) findViewById(R.id.img_icon), this.iconUrl, R.drawable.ic_launcher, true);
        ((TextView) findViewById(R.id.tv_changelog)).setText(this.changeLog);
        View cancelView = findViewById(R.id.tv_cancel);
        View laterView = findViewById(R.id.tv_later);
        View downloadView = findViewById(R.id.tv_download);
        cancelView.setOnClickListener(new View.OnClickListener() { // from class: ir.tapsell.plus.NewVersionDialog.1
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (NewVersionDialog.this.updateType == 1) {
                    Alerts.show(NewVersionDialog.this.activity, "دریافت این نسخه اجباری می باشد");
                    return;
                }
                // Cancel stores the notified version string, whereas later stores "0", so the two
                // choices leave different values under the same key.
                NewVersionDialog.this.activity.getSharedPreferences("UI_Properties", 0).edit().putString("sp_nv_notified", NewVersionDialog.this.notifiedVersion).apply();
                NewVersionDialog.this.dismiss();
            }
        });
        laterView.setOnClickListener(new View.OnClickListener() { // from class: ir.tapsell.plus.NewVersionDialog.2
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (NewVersionDialog.this.updateType == 1) {
                    Alerts.show(NewVersionDialog.this.activity, "دریافت این نسخه اجباری می باشد");
                    return;
                }
                NewVersionDialog.this.activity.getSharedPreferences("UI_Properties", 0).edit().putString("sp_nv_notified", "0").apply();
                NewVersionDialog.this.dismiss();
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() { // from class: ir.tapsell.plus.NewVersionDialog.3
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // This dialog is passed along, and the last argument is true only for updateType
                // 0; type 1 or any other value passes false.
                Dialog downloadDialog = new D_DirectOrMarket(NewVersionDialog.this.activity, NewVersionDialog.this.downloadUrl, NewVersionDialog.this, NewVersionDialog.this.updateType == 0);
                // If the new dialog has no window it is never shown, and the tap has no visible
                // effect.
                if (downloadDialog.getWindow() != null) {
                    // ColorDrawable(0) is fully transparent, so only the dialog layout's own
                    // drawing shows.
                    downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    downloadDialog.show();
                }
            }
        });
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView, or
        // the platform throws.
        requestWindowFeature(1);
        setContentView(R.layout.d_newversion);
        DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        // Example: on a 1080x2340 portrait screen, 1026 does not exceed 2223 and is kept; on a
        // 2340x1080 landscape screen, 2223 exceeds 1026, so the width becomes 0.55 * 2340 = 1287.
        int dialogWidth = (int) (widthPixels * 0.95d);
        // In landscape the dialog is narrowed so it does not span the whole screen.
        if (dialogWidth > ((int) (displayMetrics.heightPixels * 0.95d))) {
            dialogWidth = (int) (widthPixels * 0.55d);
        }
        if (getWindow() != null) {
            // A height of -2 is WRAP_CONTENT, so the dialog is only as tall as its content.
            getWindow().setLayout(dialogWidth, -2);
        }
        // Must follow setContentView, since findViewById returns views only from the inflated
        // layout.
        bindViews();
    }
}
