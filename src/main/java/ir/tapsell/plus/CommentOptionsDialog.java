/*
 * Shows an options popup with no title bar for one comment, sized to the screen, and picks the
 * visible actions from who is viewing. A logged-in viewer whose hid equals the comment's "u_hid"
 * or currentUserId gets delete. Only a viewer who matches currentUserId but is not the author also
 * gets the two bulk-delete options. Everyone else sees only report. Each action passes the
 * comment's "id" to PapillonCommentDialogs or ReportDialogs together with the activity, and then
 * dismisses this dialog.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.HashMap;

public class CommentOptionsDialog
extends Dialog {
    public Activity activity;
    /**
     * Comment data keyed by strings. Only "id" (the comment id sent to each action) and "u_hid"
     * (the author's hid) are read.
     */
    private final HashMap postData;
    /**
     * A hid compared with the session's hid: a match grants delete, and also the bulk options when
     * the viewer is not the author.
     */
    private final String currentUserId;

    /**
     * Not used here; it is handed on unchanged to each confirmRemoveComment call.
     */
    private final OnCommentActionListener listener;

    public CommentOptionsDialog(Activity ac, HashMap data, String currentUserId, OnCommentActionListener listener) {
        super(ac);
        this.activity = ac;
        this.postData=data;
        this.currentUserId = currentUserId;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.d_commentoptions);

        DisplayMetrics w = this.activity.getResources().getDisplayMetrics();
        int wi = w.widthPixels;
        int he = w.heightPixels;
        // The width is 80% of the screen, or 55% when that exceeds 80% of the height. For example,
        // 1080x1920 gives 864, which is kept; 1920x1080 gives 1536 > 864, so 1056 is used.
        int wPortrait = (int)((double)wi * 0.8);
        if (wPortrait > (int)((double)he * 0.8)) {
            wPortrait = (int)((double)wi * 0.55);
        }
        if (this.getWindow() != null) {
            // -2 is WRAP_CONTENT, so the height follows the content.
            this.getWindow().setLayout(wPortrait, -2);
        }
        // isLoggedIn is tested first, so the hid comparisons only run for a logged-in session. A
        // missing "u_hid" simply fails the first equals.
        if (UserSession.isLoggedIn(activity)&&(UserSession.getHid(activity).equals(postData.get("u_hid"))||UserSession.getHid(activity).equals(currentUserId))) {
              findViewById(R.id.tv_report).setVisibility(View.GONE);
            TextView delete=findViewById(R.id.tv_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String cid=(String)postData.get("id");
                    // Mode 1 is the single-comment delete; the bulk buttons below pass 2 and 3.
                    PapillonCommentDialogs.confirmRemoveComment(1,cid,activity,listener);
                    dismiss();


                }
            });
            // Only the currentUserId holder who did not write this comment gets the bulk actions.
            if(UserSession.getHid(activity).equals(currentUserId)&&!UserSession.getHid(activity).equals(postData.get("u_hid"))){
                TextView delete1=findViewById(R.id.tv_delete_all_of_this_user_in_current_post);
                TextView delete2=findViewById(R.id.tv_delete_all_of_this_user_in_all_of_your_posts);
                delete1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String cid=(String)postData.get("id");
                        PapillonCommentDialogs.confirmRemoveComment(2,cid,activity,listener);
                        dismiss();


                    }
                });
                delete2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String cid=(String)postData.get("id");
                        PapillonCommentDialogs.confirmRemoveComment(3,cid,activity,listener);
                        dismiss();


                    }
                });
            }
            else{
                // The author deleting their own comment sees only the single delete.
                findViewById(R.id.tv_delete_all_of_this_user_in_current_post).setVisibility(View.GONE);
                findViewById(R.id.tv_delete_all_of_this_user_in_all_of_your_posts).setVisibility(View.GONE);
            }
        }
        else{
            // For logged-out or unrelated viewers, all delete rows are hidden and only report
            // stays clickable.
            findViewById(R.id.tv_delete).setVisibility(View.GONE);
        findViewById(R.id.tv_delete_all_of_this_user_in_current_post).setVisibility(View.GONE);
        findViewById(R.id.tv_delete_all_of_this_user_in_all_of_your_posts).setVisibility(View.GONE);
        TextView report=findViewById(R.id.tv_report);
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportDialogs.showReviewReportDialog((String) postData.get("id"),activity);

                    dismiss();
                }
            });
        }
    }
}
