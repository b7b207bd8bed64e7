/*
 * Presents an update prompt with the new version's release note, icon and changelog, and three
 * buttons: cancel, later and download. All inputs are stored by the constructor, which also fixes
 * cancelability from updateType before the dialog is shown. onCreate records an analytics event,
 * sizes the window and calls bindViews, which wires the buttons. Cancel and later write into the
 * UI_Properties preferences unless the update is forced. Download always opens a D_DirectOrMarket
 * dialog with the download URL and a reference to this dialog.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.MyApplication;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

/**
 * Update prompt. An updateType of 1 is handled as forced: cancel and later refuse to close the
 * dialog and only show a toast, and back or a touch outside does not close it.
 */
public class D_NewVersion extends Dialog {

    Activity activity;
    private int updateType;
    private String downloadUrl;
    private String version;
    private String releaseNote;
    private String iconUrl;
    private String changelog;

    public D_NewVersion(Activity a, int updateType, String version, String releaseNote, String iconUrl, String downloadUrl, String changelog) {
        super(a);
        activity = a;
        this.updateType = updateType;
        this.version = version;
        this.releaseNote = releaseNote;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.changelog = changelog;
        // Set here in the constructor, so it is already in effect by the time the dialog is shown.
        setCancelable(updateType != 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.d_newversion);

        // A failure while tracking the event is logged and swallowed, so the prompt still builds
        // and shows.
        try {
            MyApplication.getInstance().trackEvent("NewVersion", "Show NewVersion Dialog");
        } catch (Exception ex) {
            Logger.logSilently(ex);
        }

        //get the dimension and set the width
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // This dialog uses 95% rather than 90%: 1080x1920 gives 1026 px, while 1920x1080 still
        // falls back to 55% of the width, 1056 px.
        int screenwidth = (int) ((int) dm.widthPixels * 0.95);
        int screenheight2 = (int) ((int) dm.heightPixels * 0.95);
        if (screenwidth > screenheight2) screenwidth = (int) (dm.widthPixels * .55);
        if (getWindow() != null)
            getWindow().setLayout(screenwidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        bindViews();
    }

    private void bindViews() {

        Typeface typeface = AppUtils.getFontTypeFace(activity);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeface, Typeface.BOLD);

        TextView tvReleaseNote = findViewById(R.id.tv_releasenote);
        tvReleaseNote.setTypeface(typeface);
        tvReleaseNote.setText(releaseNote);

        ImageView imgIcon = findViewById(R.id.img_icon);
        // The icon is loaded from iconUrl, with the launcher drawable passed as the local resource
        // alongside it.
        ImageLoader.LoadImage(activity, imgIcon, iconUrl, R.drawable.ic_launcher, true);

        TextView tvChangelogTitle = findViewById(R.id.tv_changelog_title);
        tvChangelogTitle.setTypeface(typeface);

        TextView tvChangelog = findViewById(R.id.tv_changelog);
        tvChangelog.setTypeface(typeface);
        tvChangelog.setText(changelog);

        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setTypeface(typeface);

        TextView tvLater = findViewById(R.id.tv_later);
        tvLater.setTypeface(typeface);

        TextView tvDownload = findViewById(R.id.tv_download);
        tvDownload.setTypeface(typeface);


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a forced update, only an alert is shown and the dialog stays open.
                if (updateType == 1) { // forced update
                    Alerts.show(activity, "دریافت این نسخه اجباری می باشد");
                } else {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("UI_Properties", android.content.Context.MODE_PRIVATE);
                    // Cancel records the offered version string under new_version_notified,
                    // whereas Later writes "0" under the same key, so the two choices leave
                    // different stored values.
                    sharedPreferences.edit().putString("new_version_notified", version).apply();
                    dismiss();
                }
            }
        });

        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateType == 1) {
                    Alerts.show(activity, "دریافت این نسخه اجباری می باشد");
                } else {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("UI_Properties", android.content.Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("new_version_notified", "0").apply();
                    dismiss();
                }
            }
        });

        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument is true only when updateType is 0, so any other type, not just
                // 1, passes false. The new dialog is shown only if it has a window, and this
                // prompt is not dismissed here.
                D_DirectOrMarket dialog = new D_DirectOrMarket(activity, downloadUrl, D_NewVersion.this, updateType == 0);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });
    }


}
