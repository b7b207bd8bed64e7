/*
 * Shows the actions available for one comment, chosen by comparing the signed-in user's hid with
 * the comment author's u_hid and with ownerHid. The author or the owner gets a delete option. The
 * owner, viewing someone else's comment, also gets two bulk deletes for that author. Anyone else,
 * including a logged-out user, gets only report. Each action passes the comment id to a Helper
 * confirmation, together with a REMOVE_TYPE constant for deletes, then dismisses this dialog.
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

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.tapsell.plus.OnCommentActionListener;

import java.util.HashMap;

public class D_CommentOptions extends Dialog {

	/**
	 * These scope values go to Helper.removeComment_AlertDialog and select one comment, all of
	 * this author's comments on the current post, or all of them across the owner's posts.
	 */
	public static final int REMOVE_TYPE_1_ONE_COMMENT = 1;
	public static final int REMOVE_TYPE_2_ALL_COMMENTS_ON_CURRENT_POST = 2;
	public static final int REMOVE_TYPE_3_ALL_COMMENTS_ON_ALL_POSTS_OF_THIS_USER = 3;

	public Activity activity;

	Typeface fontTypeface;

	private String ownerHid;
	private HashMap<String, String> comment;
	private OnCommentActionListener listener;

	public D_CommentOptions(Activity activity, HashMap<String, String> comment, String ownerHid, OnCommentActionListener listener) {
		super(activity);
        this.activity = activity;
        this.comment = comment;
        this.ownerHid = ownerHid;
        this.listener = listener;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_commentoptions);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// This dialog uses 80% of the screen, or 55% of the width when the 80% width exceeds the
		// 80% height.
		int width = (int) (metrics.widthPixels * 0.8);
		int height = (int) (metrics.heightPixels * 0.8);
		if (width > height) width = (int) (metrics.widthPixels * 0.55);
		if (getWindow() != null) getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

		fontTypeface = AppUtils.getFontTypeFace(activity);

		// isUserLoggedIn is checked first, so the hid comparisons run only for a signed-in user.
		// Matching either the author or the owner unlocks delete and hides report.
		if (UserFunction.isUserLoggedIn(activity) && (UserFunction.getUserHID(activity).equals(comment.get("u_hid")) || UserFunction.getUserHID(activity).equals(ownerHid))) {
			findViewById(R.id.tv_report).setVisibility(View.GONE);
			TextView deleteText = findViewById(R.id.tv_delete);
			deleteText.setTypeface(fontTypeface);
			deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Helper.removeComment_AlertDialog(REMOVE_TYPE_1_ONE_COMMENT, comment.get("id"), activity, listener);
					dismiss();
				}
			});
			// The bulk options require the user to be the owner but not the author. When the owner
			// views their own comment, only the single delete is shown.
			if (UserFunction.getUserHID(activity).equals(ownerHid) && !UserFunction.getUserHID(activity).equals(comment.get("u_hid"))) {
				TextView deleteAllOnCurrentText = findViewById(R.id.tv_delete_all_of_this_user_in_current_post);
				TextView deleteAllOnAllText = findViewById(R.id.tv_delete_all_of_this_user_in_all_of_your_posts);
				deleteAllOnCurrentText.setTypeface(fontTypeface);
				deleteAllOnAllText.setTypeface(fontTypeface);
				deleteAllOnCurrentText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Helper.removeComment_AlertDialog(REMOVE_TYPE_2_ALL_COMMENTS_ON_CURRENT_POST, comment.get("id"), activity, listener);
						dismiss();
					}
				});
				deleteAllOnAllText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Helper.removeComment_AlertDialog(REMOVE_TYPE_3_ALL_COMMENTS_ON_ALL_POSTS_OF_THIS_USER, comment.get("id"), activity, listener);
						dismiss();
					}
				});
			} else {
				findViewById(R.id.tv_delete_all_of_this_user_in_current_post).setVisibility(View.GONE);
				findViewById(R.id.tv_delete_all_of_this_user_in_all_of_your_posts).setVisibility(View.GONE);
			}
		} else {
			// For anyone who is neither the author nor the owner, all delete options are hidden
			// and only report is wired.
			findViewById(R.id.tv_delete).setVisibility(View.GONE);
			findViewById(R.id.tv_delete_all_of_this_user_in_current_post).setVisibility(View.GONE);
			findViewById(R.id.tv_delete_all_of_this_user_in_all_of_your_posts).setVisibility(View.GONE);
			TextView reportText = findViewById(R.id.tv_report);
			reportText.setTypeface(fontTypeface);
			reportText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Helper.reportComment_AlertDialog(comment.get("id"), activity);
					dismiss();
				}
			});
		}

	}

}
