/*
 * Sends a background request that changes whether a user's comments are blocked, then redraws one
 * list row's button and records the result in a shared list of per-row flags. onPreExecute swaps
 * the button text for a spinner. doInBackground calls the server with the signed-in user's hid and
 * token. onPostExecute runs on the UI thread, restores the text, and applies either the new state
 * or the previous look depending on the outcome.
 */
package ir.zendatia.papillon.papillonchef.util;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Splash;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Blocks or unblocks a user's comments and updates the row's button.
 */
public class BlockOrUnblockComments extends AsyncTask<String, String, String> {


	private boolean block = false;
	/**
	 * Starts true and is cleared by a success code other than 1 or by any exception. onPostExecute
	 * reads only this flag and message.
	 */
	private boolean succeeded = true;
	private Activity act;
    private String targetHid;

	private ProgressBar progressBar;
	private TextView textView;
	private LinearLayout layout;
	private String message;
	private Typeface typeface;
	private int position;
	/**
	 * Shared with the caller. The entry at position is overwritten on success, so position must be
	 * a valid index into this list.
	 */
	private ArrayList<Boolean> followStates; // block state of each row


	public BlockOrUnblockComments(boolean block, Activity act, String targetHid, ProgressBar progressBar, TextView textView, LinearLayout layout, int position, ArrayList<Boolean> followStates) {
		this.block = block;
		this.act = act;
		this.targetHid = targetHid;
		this.progressBar = progressBar;
		this.layout = layout;
		this.textView = textView;
		this.followStates = followStates;
		this.position = position;
		this.typeface = AppUtils.getFontTypeFace(act);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressBar.setVisibility(View.VISIBLE);
		textView.setVisibility(View.GONE);
		layout.setBackgroundColor(Color.TRANSPARENT);
	}

	protected String doInBackground(String... args) {
		try {

			String url;
			// The flag picks one of two endpoints, and the target hid replaces the @user_hid
			// placeholder in the path.
			if(this.block) {
				url = "https://api.cookbook.example/310/user/unblock-comments/@user_hid".replace("@user_hid", this.targetHid);
			}
			else {
				url = "https://api.cookbook.example/310/user/block-comments/@user_hid".replace("@user_hid", this.targetHid);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("hid", UserFunction.getUserHID(this.act));
			params.put("token", UserFunction.getUserToken(this.act));
			
			JSONObject json = JSONParser.get(url, params, false, act);
			int success = json.getInt("success");
			// The message is read even when success is not 1, so the server's own text is what the
			// toast shows on a refused request.
			this.message = json.getString("message");
			if(success != 1) {
				this.succeeded = false;
			}
		} catch (Exception e) {
         // Any failure, including a missing key in the reply, lands here with a fixed fallback
         // message, so message is non-null whenever succeeded is false.
         Logger.recordException(e);
			this.succeeded = false;
			this.message = "مشکلی پیش آمده است.";
		}

		return null;
	}

	protected void onPostExecute(String result) {

		if(this.succeeded) {

			if(this.block) {
				this.layout.setBackgroundResource(R.drawable.box_notfollowed);
				this.textView.setText("بلاک کن");
				this.textView.setTextColor(Color.WHITE);
				this.textView.setTypeface(this.typeface, Typeface.BOLD);

				this.followStates.set(this.position, false);
			}
			else {
				this.layout.setBackgroundResource(R.drawable.box_followed);
				this.textView.setText("آنبلاک کن");
				this.textView.setTypeface(this.typeface, Typeface.NORMAL);
				this.textView.setTextColor(Color.parseColor("#404040"));

				this.followStates.set(this.position, true);
			}

			Toast.makeText(this.act, this.message, Toast.LENGTH_LONG).show();

		}
		else {
			// On failure the background goes back to the look that matches the flag passed in,
			// undoing the transparent background set in onPreExecute. followStates is left
			// unchanged.
			if(this.block) {
				this.layout.setBackgroundResource(R.drawable.box_followed);
			}
			else {
				this.layout.setBackgroundResource(R.drawable.box_notfollowed);
			}

			if(this.message != null) {
				Toast.makeText(act, this.message, Toast.LENGTH_LONG).show();
			}
			else {
				Splash.showProblem(act);
			}

		}

		// Both branches end here, so the spinner is hidden and the text shown whatever the
		// outcome.
		this.progressBar.setVisibility(View.GONE);
		this.textView.setVisibility(View.VISIBLE);

	}

}
