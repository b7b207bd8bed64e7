/*
 * An options dialog for one media post, shown over an Activity. onCreate sizes the window from the
 * screen metrics and relabels entries for videos. It then shows and wires actions depending on
 * whether the logged-in user owns the post. Owners get delete, caption and name edits and the
 * commenting toggle; others get report instead. Share is wired for everyone, and likers is shown
 * when item.j is positive. Each handler starts its action and then dismisses this dialog, passing
 * the post and listeners on to the dialogs it opens.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_Picture;
import ir.zendatia.papillon.papillonchef.Ac_UserList;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.zendatia.papillon.papillonchef.util2.OnCommentsClosedOrOpened;
import ir.zendatia.papillon.papillonchef.util2.OnPictureDataChanged;

public class PicOptionsDialog extends Dialog {
    /**
     * The host activity. It is used for sizing, for starting intents, for the ownership check and
     * as the parent of each dialog opened from here.
     */
    public Activity activity;
    /**
     * The post whose fields drive the entries. item.a goes to the delete, report and comment calls
     * and into the likers request, item.j and item.l pick entries and labels, item.n decides
     * ownership, and item.d and item.u are shared.
     */
    private final MediaPost item;
    private final boolean isVideo;
    /**
     * Passed to the confirmations that enable or disable commenting.
     */
    private final OnCommentsClosedOrOpened listener;
    /**
     * Passed to HighlightEditDialog for the caption and name edits.
     */
    private final OnPictureDataChanged actions;

    public PicOptionsDialog(Activity activity, MediaPost item, OnCommentsClosedOrOpened listener, OnPictureDataChanged actions) {
        super(activity);
        this.activity = activity;
        this.item = item;
        this.listener = listener;
        this.actions = actions;
        // Media type 2 marks a video. This switches the labels and the flag passed to the delete,
        // report and comment calls.
        isVideo = item.i == 2;
    }

    private void onShareClick(View view) {
        // Shares the post as plain text through a chooser, so the user picks the receiving app and
        // no default app is set.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.d); // Set the subject (title)
        sendIntent.putExtra(Intent.EXTRA_TEXT, item.u);   // Set the body

        // Create a chooser dialog
        Intent shareIntent = Intent.createChooser(sendIntent, "اشتراک گذاری با");
        activity.startActivity(shareIntent);
        // The dialog closes as soon as the chooser starts, whether or not the share is completed.
        dismiss();
    }

    private void onLikersClick(View view) {
        // The user list opens in likers mode only for a positive count. The title shows the count
        // formatted by NumberFormatter, and the request is built by replacing the @pic_hid
        // placeholder with item.a. The dialog closes either way.
        if (item.j > 0) {
            Intent intent = new Intent(activity, Ac_UserList.class);
            intent.putExtra("title", "\u0644\u0627\u06cc\u06a9 \u06a9\u0646\u0646\u062f\u0647 \u0647\u0627 (" + NumberFormatter.format(item.j) + ")");
            intent.putExtra("islikers", true);
            intent.putExtra("url", "https://api.app.example/v1/media/likers/@pic_hid".replace("@pic_hid", item.a));
            activity.startActivity(intent);
        }
        dismiss();
    }

    private void onDeleteClick(View view) {
        MediaPostUtils.showDeleteDialog(item.a, activity, isVideo);
        dismiss();
    }

    private void onEditClick(View view) {
        // Mode 1 is the mode wired to the caption entry; onChangeNameClick passes mode 2 for the
        // name entry. Both dialogs get a transparent window background.
        Dialog dialog = new HighlightEditDialog(activity, item, actions, 1);
        // The edit dialog is shown only if it has a window, but this dialog is dismissed in either
        // case.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
        }
        dismiss();
    }

    private void onChangeNameClick(View view) {
        Dialog dialog = new HighlightEditDialog(activity, item, actions, 2);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
        }
        dismiss();
    }

    private void onCommentToggleClick(int commentStatus, View view) {
        try {
                // Statuses 2 and 20 are the ones labelled to enable comments in onCreate, so they
                // lead to the enable confirmation. Every other status leads to the disable
                // confirmation.
                if (commentStatus == 2 || commentStatus == 20) {
                    PapillonCommentDialogs.confirmEnableCommenting(item.a, activity, isVideo, listener);
                } else {
                    PapillonCommentDialogs.confirmDisableCommenting(item.a, activity, isVideo, listener);
                }
        } catch (Exception e) {
            Logger.recordException (e);
        }

        dismiss();
    }

    private void onReportClick(View view) {
        try {
            ReportDialogs.showMediaReportDialog(item.a, activity, isVideo);
        } catch (Exception e) {
            // A failure to open the report dialog is recorded, and this dialog still closes.
            Logger.recordException(e);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must precede setContentView, because Android rejects a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_picoptions);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;

        // The width is 80% of the screen width unless that exceeds 80% of the height; then 55% of
        // the width is used. Example: a 2340x1080 screen gives 1872, which is more than 864, so
        // the width becomes 1287. A 1080x2340 screen keeps 864.
        int dialogWidth = ((int) (realWidth * 0.8));

        // Use a narrower dialog in landscape
        int mOldGuess = ((int) (realHeight * 0.8));
        if (dialogWidth > mOldGuess) {
            dialogWidth = ((int) (realWidth * 0.55));
        }

        if (getWindow() != null) {
            // Only the width is fixed; the height wraps the content.
            getWindow().setLayout((dialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView shareLinkView = findViewById(R.id.tv_sharelink);
        TextView likersView = findViewById(R.id.tv_likers);
        TextView deleteView = findViewById(R.id.tv_delete);
        TextView reportView = findViewById(R.id.tv_report);
        TextView closeCommentingView = findViewById(R.id.tv_close_commenting);
        TextView changeCaptionView = findViewById(R.id.tv_change_caption);
        TextView changeNameView = findViewById(R.id.tv_change_name);

        if (isVideo) {
            reportView.setText("گزارش ویدیو");
            deleteView.setText("حذف ویدیو");

            try {
                // The download entry is made visible only on an Ac_Picture host whose
                // saveVideoInfo is set. Any failure in this check is recorded, and the other
                // entries are still wired.
                if (activity instanceof Ac_Picture) {
                    Ac_Picture ac_pic = (Ac_Picture) activity;
                    if (ac_pic.saveVideoInfo != null) {
                        TextView downloadView = findViewById(R.id.tv_download);
                        downloadView.setVisibility(View.VISIBLE);
                        downloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // Errors while starting the download are recorded, and the
                                    // dialog closes regardless.
                                    ac_pic.prepareDownloadVideo();
                                } catch (Exception e) {
                                    Logger.recordException (e);
                                }
                                dismiss();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                Logger.recordException (e);
            }
        }

        shareLinkView.setOnClickListener(this::onShareClick);

        // With fewer than one like, the likers entry is hidden instead of being left clickable.
        if (item.j < 1) {
            likersView.setVisibility(View.GONE);
        } else {
            likersView.setOnClickListener(this::onLikersClick);
        }

        // Ownership means a logged-in session whose hid equals item.n. Not being logged in
        // counts as not the owner.
        if (UserSession.isLoggedIn(activity) && UserSession.getHid(activity).equals(item.n)) {
            // Owners cannot report their own post, so the report entry is hidden and gets no
            // listener.
            reportView.setVisibility(View.GONE);
            deleteView.setOnClickListener(this::onDeleteClick);
            changeCaptionView.setOnClickListener(this::onEditClick);
            changeNameView.setOnClickListener(this::onChangeNameClick);

            try {
                int commentStatus = item.l;

                // Statuses 0 and 10 hide the toggle, 2 and 20 give it the enable label, and every
                // other value gives the disable label. Example: status 1 shows the disable label,
                // and its click asks to disable.
                if (commentStatus == 0 || commentStatus == 10) {
                    closeCommentingView.setVisibility(View.GONE);
                } else {
                    if (commentStatus == 2 || commentStatus == 20) {
                        closeCommentingView.setText("فعال کردن نظرات");
                    } else {
                        closeCommentingView.setText("غیرفعال کردن نظرات");
                    }
                    // The status is a local copy, so later changes to item.l do not
                    // affect this click.
                    closeCommentingView.setOnClickListener(v -> onCommentToggleClick(commentStatus, v));
                }
            } catch (Exception e) {
                // Any failure while reading the status or wiring the toggle hides the toggle, so a
                // half-configured entry is not shown.
                Logger.recordException (e);
                closeCommentingView.setVisibility(View.GONE);
            }
        } else {
            // Non-owners get no owner-only entries; the report entry is wired instead.
            closeCommentingView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            changeCaptionView.setVisibility(View.GONE);
            changeNameView.setVisibility(View.GONE);
            reportView.setOnClickListener(this::onReportClick);
        }
    }
}
