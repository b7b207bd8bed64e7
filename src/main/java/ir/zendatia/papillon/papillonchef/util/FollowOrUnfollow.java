/*
 * Toggles whether the signed-in user follows another user. The LocalDatabase record is taken as
 * the current state and the server is where the change is made. doInBackground first checks that
 * the row's follow flag still agrees with the local record, and only then calls the follow or
 * unfollow endpoint. onPostExecute runs on the UI thread and writes the outcome to the database,
 * the row's button and the shared followStates list. When the flag was stale, it only resyncs the
 * row to the database.
 */
package ir.zendatia.papillon.papillonchef.util;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.LocalDatabase;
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
 * Follows or unfollows a user and updates the row's button.
 */
public class FollowOrUnfollow extends AsyncTask<String, String, String> {


	/**
	 * Compared against the local record before any request is made. True paired with a followed
	 * record, or false with an unfollowed one, counts as agreement.
	 */
	private boolean follow;
   private boolean succeeded = true;
	private Activity act;
    private String targetHid;

	private ProgressBar progressBar;
	private TextView textView;
	private LinearLayout layout;
	private String message;
	private Typeface typeface;
	private int position;
	private ArrayList<Boolean> followStates; // which contains follow status
	
	
    /**
     * Set when the follow flag and the local record disagree. In that case no request is sent and
     * onPostExecute only redraws the row from the database.
     */
    private boolean stateChanged = false;

	public FollowOrUnfollow(boolean follow, Activity act, String targetHid, ProgressBar progressBar, TextView textView, LinearLayout layout, int position, ArrayList<Boolean> followStates) {
		this.follow = follow;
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
         LocalDatabase db = new LocalDatabase(act);
         boolean isfollowing = db.isFollowing(this.targetHid);
         // the stored follow state no longer matches the requested action
         if((!this.follow && isfollowing) || (this.follow && !isfollowing)) {
            this.stateChanged = true;
         }
         
         // Example: follow is true and the record says following, so stateChanged stays false and
         // the unfollow endpoint is called below.
         if(!stateChanged) {
            String url;
   			// The endpoint is the opposite of the stored state, so a successful request toggles
   			// it.
   			if(db.isFollowing(this.targetHid)) {
   				url = "https://api.cookbook.example/310/user/unfollow/@user_hid".replace("@user_hid", this.targetHid);
   			}
   			else {
   				url = "https://api.cookbook.example/310/user/follow/@user_hid".replace("@user_hid", this.targetHid);				
   			}
            // Closed here, before the network call, and also in the else branch below.
            // onPostExecute opens its own instance.
            db.close();
   			HashMap<String, String> params = new HashMap<String, String>();
   			params.put("hid", UserFunction.getUserHID(this.act));
   			params.put("token", UserFunction.getUserToken(this.act));
   			
   			JSONObject json = JSONParser.get(url, params, false, act);
   			int success = json.getInt("success");
   			this.message = json.getString("message");
   			if(success != 1) {
   				this.succeeded = false;				
   			}
         }
         else {
            db.close();
         }
		} catch (Exception e) {
			Logger.logSilently(e);
			// Any failure sets a fixed fallback message, so message is non-null whenever succeeded
			// is false.
			this.succeeded = false;
			this.message = "مشکلی پیش آمده است.";
		}

		return null;
	}

	protected void onPostExecute(String result) {

		if(this.succeeded) {
         LocalDatabase db = new LocalDatabase(act);

         
         if(!stateChanged) { // the server request was sent: toggle the stored state
   			// The record has not been updated yet, so re-reading it gives the state the request
   			// started from. This branch applies the opposite: it removes the follow after an
   			// unfollow, adds it after a follow, and sets followStates at position to match.
   			if(db.isFollowing(this.targetHid)) {
   				this.layout.setBackgroundResource(R.drawable.box_notfollowed);
   				this.textView.setText("دنبال کن");
   				db.removeFollowing(this.targetHid);
   				this.textView.setTextColor(Color.WHITE);
   				this.textView.setTypeface(this.typeface, Typeface.BOLD);
   				
   				this.followStates.set(this.position, false);
   			}
   			else {
   				this.layout.setBackgroundResource(R.drawable.box_followed);
   				this.textView.setText("دنبال می کنم");
   				this.textView.setTypeface(this.typeface, Typeface.NORMAL);
   				this.textView.setTextColor(Color.parseColor("#404040"));
   				db.addFollowing(this.targetHid);
   				
   				this.followStates.set(this.position, true);
   			}

   			Toast.makeText(this.act, this.message, Toast.LENGTH_LONG).show();
         }
         
         else {
            // With a stale flag no request was sent and message stays null, so no toast is shown.
            // The row is simply redrawn to whatever the database holds.
            if(!db.isFollowing(this.targetHid)) { // if now there's no follow
               this.layout.setBackgroundResource(R.drawable.box_notfollowed);
               this.textView.setText("دنبال کن");
               db.removeFollowing(this.targetHid);
               this.textView.setTextColor(Color.parseColor("#404040"));
               this.textView.setTypeface(this.typeface, Typeface.NORMAL);

               this.followStates.set(this.position, false);
            }
            else {
               this.layout.setBackgroundResource(R.drawable.box_followed);
               this.textView.setText("دنبال می کنم");
               this.textView.setTypeface(this.typeface, Typeface.BOLD);
               this.textView.setTextColor(Color.WHITE);
               db.addFollowing(this.targetHid);

               this.followStates.set(this.position, true);
            }
         }
         
         db.close();
		}
		else {
         // On failure nothing is written. The background is restored from the database, so the row
         // again shows the stored state.
         LocalDatabase db = new LocalDatabase(act);

			if(db.isFollowing(this.targetHid)) {
				this.layout.setBackgroundResource(R.drawable.box_followed);				
			}
			else {
				this.layout.setBackgroundResource(R.drawable.box_notfollowed);
			}

         db.close();
			if(this.message != null) {
				Toast.makeText(act, this.message, Toast.LENGTH_LONG).show();
			}
			else {
				Splash.showProblem(act);
			}

		}
		
		// Reached on every path, so the spinner is always hidden at the end.
		this.progressBar.setVisibility(View.GONE);
		this.textView.setVisibility(View.VISIBLE);
		
	}

}
