/*
 * Shows a popup menu of actions for one picture or video, described by a map of its string fields.
 * The constructor decides from that map whether the item is a video. onCreate sizes the window,
 * applies the app font to every option, and then shows or hides options: sharing for everyone,
 * likers when the like count is positive, delete, caption, name and comment toggling for the
 * item's owner, and report for anyone else. Each option starts an activity or another dialog, or
 * hands off to Helper, and then dismisses this dialog. The two listeners passed in are only
 * forwarded to those follow-up dialogs, never called here.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_Picture;
import ir.zendatia.papillon.papillonchef.Ac_UserList;
import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.util2.OnCommentsClosedOrOpened;
import ir.zendatia.papillon.papillonchef.util2.OnPictureDataChanged;

import java.util.HashMap;

public class D_PicOptions extends Dialog {

    public Activity activity;
    Typeface fontTypeface;
    private HashMap<String, String> pictureInfo;
    private OnCommentsClosedOrOpened commentsListener;
    private OnPictureDataChanged pictureDataListener;
    /**
     * Set once in the constructor; it changes the report and delete labels, enables the download
     * option and is passed to every Helper call.
     */
    private boolean isVideo;

    public D_PicOptions(Activity a,final HashMap<String, String> pictureInfo,
                        OnCommentsClosedOrOpened commentsListener,
                        OnPictureDataChanged pictureDataListener) {
        super(a);
        this.activity = a;
        this.pictureInfo = pictureInfo;
        this.commentsListener = commentsListener;
        this.pictureDataListener = pictureDataListener;
        // A missing "media" key makes get return null and equals throw; the catch below then
        // treats the item as a picture.
        try {
            final String media = pictureInfo.get("media");
            if (media.equals("2")) {
                isVideo = true;
            } else {
                isVideo = false;
            }
        } catch (Exception e) {
            Logger.logSilently(e);
            isVideo = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_picoptions);
        // The width is 80% of the screen width unless that exceeds 80% of the height, which means
        // a landscape screen, and then 55% is used. For example, 1080x1920 keeps 864, while
        // 1920x1080 gives 1536 > 864 and falls back to 1056.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int dq = (int)(dm.widthPixels * 0.8);
        int dw = (int) (dm.heightPixels * 0.8);
        if (dq > dw) dq = (int)(dm.widthPixels * 0.55);
        // Only the width is forced; the height wraps the content.
        if (getWindow() != null) getWindow().setLayout(dq, WindowManager.LayoutParams.WRAP_CONTENT);
        fontTypeface = AppUtils.getFontTypeFace(activity);
        TextView tvSLink = findViewById(R.id.tv_sharelink);
        tvSLink.setTypeface(fontTypeface);
        TextView tvLikers = findViewById(R.id.tv_likers);
        tvLikers.setTypeface(fontTypeface);
        TextView tvDelete = findViewById(R.id.tv_delete);
        tvDelete.setTypeface(fontTypeface);
        TextView tvReport = findViewById(R.id.tv_report);
        tvReport.setTypeface(fontTypeface);
        TextView tvClosecommenting = findViewById(R.id.tv_close_commenting);
        tvClosecommenting.setTypeface(fontTypeface);
        TextView tvChangeCaption = findViewById(R.id.tv_change_caption);
        tvChangeCaption.setTypeface(fontTypeface);
        TextView tvChangeName = findViewById(R.id.tv_change_name);
        tvChangeName.setTypeface(fontTypeface);
        if (isVideo) {
            tvReport.setText("گزارش ویدیو");
            tvDelete.setText("حذف ویدیو");
            try {
                if (activity instanceof Ac_Picture) {
                    final Ac_Picture picture = ((Ac_Picture) activity);
                    // The download option appears only when the host is Ac_Picture and its
                    // saveVideoInfo is non-null; otherwise it keeps whatever visibility the layout
                    // gives it.
                    if (picture.saveVideoInfo != null) {
                        TextView tvDownload = findViewById(R.id.tv_download);
                        tvDownload.setTypeface(fontTypeface);
                        tvDownload.setVisibility(View.VISIBLE);
                        tvDownload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    picture.prepareDownloadVideo();
                                } catch (Exception e) {
                                    Logger.recordException(e);
                                }
                                // The dialog closes even if preparing the download throws.
                                dismiss();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
        // Sends the item's "name" as the subject and its "share_url" as the text through the
        // system chooser.
        tvSLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, pictureInfo.get("name"));
                share.putExtra(Intent.EXTRA_TEXT, pictureInfo.get("share_url"));
                activity.startActivity(Intent.createChooser(share, "اشتراک گذاری با"));
                dismiss();
            }
        });
        // A missing or non-numeric "like_num" makes parseInt throw, so the count becomes 0 and the
        // likers option is hidden. For example, "0" hides it, and "12" shows a list titled with
        // the formatted 12.
        int likeCount;
        try {
            likeCount= Integer.parseInt(pictureInfo.get("like_num"));
        } catch (Exception e) {
            Logger.logSilently(e);
            likeCount = 0;
        }
        if (likeCount < 1) {
            tvLikers.setVisibility(View.GONE);
        } else {
            final int count = likeCount;
            tvLikers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count > 0) {
                        Intent intent = new Intent(activity, Ac_UserList.class);
                        intent.putExtra("title", "لایک کننده ها (" + NumberFormatter.format(count) + ")");
                        intent.putExtra("islikers", true);
                        // Only @pic_hid is filled in here from the item's "hid"; @offset is passed
                        // on in the URL unreplaced.
                        intent.putExtra("url", "https://api.cookbook.example/310/pic/likers/@pic_hid/@offset".replace("@pic_hid", pictureInfo.get("hid")));
                        activity.startActivity(intent);
                    }
                    dismiss();
                }
            });
        }
        // The owner is a logged-in user whose HID equals the item's "u_hid". Only the owner gets
        // delete, caption, name and comment actions, and report is hidden for them.
        if (UserFunction.isUserLoggedIn(activity) && UserFunction.getUserHID(activity).equals(pictureInfo.get("u_hid"))) {
            tvReport.setVisibility(View.GONE);

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The removal goes through Helper's confirmation dialog; this dialog closes
                    // right away either way.
                    Helper.removePic_AlertDialog(pictureInfo.get("hid"),activity, isVideo);
                    dismiss();
                }
            });
            tvChangeCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caption option passes mode 1 to D_ChangePictureData, and the name option
                    // below passes mode 2. The new dialog is shown only if it has a window, but
                    // this one is dismissed regardless.
                    D_ChangePictureData d_changePictureData = new D_ChangePictureData(activity, pictureInfo,pictureDataListener,
                            1);
                    if (d_changePictureData.getWindow() != null) {
                        d_changePictureData.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d_changePictureData.show();
                    }
                    dismiss();
                }
            });
            tvChangeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    D_ChangePictureData d_changePictureData = new D_ChangePictureData(activity, pictureInfo,pictureDataListener,
                            2);
                    if (d_changePictureData.getWindow() != null) {
                        d_changePictureData.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d_changePictureData.show();
                    }
                    dismiss();
                }
            });
            try {
                // "cm_allowed" decides the toggle. A value of 0 or 10 hides it. A value of 2 or 20
                // labels it as enabling comments and opens them on click. Any other value, such as
                // 1, labels it as disabling comments and closes them. A missing or non-numeric
                // value is caught below and also hides the option.
                final int commentsAllowed = Integer.parseInt(pictureInfo.get("cm_allowed"));
                if (commentsAllowed == 0 || commentsAllowed == 10) {
                    tvClosecommenting.setVisibility(View.GONE);
                } else {
                    if (commentsAllowed == 2 || commentsAllowed == 20) {
                        tvClosecommenting.setText("فعال کردن نظرات");
                    } else {
                        tvClosecommenting.setText("غیرفعال کردن نظرات");
                    }
                    tvClosecommenting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Reuses the value captured when the menu was built, so the action
                                // always matches the label shown.
                                if (commentsAllowed == 2 || commentsAllowed == 20) {
                                    Helper.openCommenting_AlertDialog(pictureInfo.get("hid"),
                                            activity, isVideo, commentsListener);
                                } else {
                                    Helper.closeCommenting_AlertDialog(pictureInfo.get("hid"),
                                            activity, isVideo, commentsListener);
                                }
                            } catch (Exception e) {
                                Logger.recordException(e);
                            }
                            dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                Logger.recordException(e);
                tvClosecommenting.setVisibility(View.GONE);
            }
        } else {
            // Non-owners lose every owner-only option, while report stays visible and gets its
            // handler.
            tvClosecommenting.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
            tvChangeCaption.setVisibility(View.GONE);
            tvChangeName.setVisibility(View.GONE);
            tvReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The report goes through Helper with the item's hid and video flag;
                        // failures are recorded and the dialog still closes.
                        Helper.reportPicture_AlertDialog(pictureInfo.get("hid"),activity, isVideo);
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                    dismiss();
                }
            });
        }
    }
}
