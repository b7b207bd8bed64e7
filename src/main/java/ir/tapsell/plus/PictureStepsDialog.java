/*
 * Dialog listing a recipe's steps, each with any picture posted for that step. onCreate sizes the
 * window, starts FetchPicturesTask on the thread pool and wires the send button. The task fills
 * the shared pictures list off the UI thread. Its onPostExecute then installs StepPicturesAdapter,
 * which pairs each TextView in stepViews with the picture whose recipe_step equals the row
 * position plus one. The send button opens StepsDialog for logged-in users and a login prompt
 * otherwise.
 */
package ir.tapsell.plus;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_Picture;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureStepsDialog extends Dialog {
	public Activity activity;
	private String recipeHid;
	private String recipeName;
	/**
	 * TextViews whose text gives each row's step description; their count sets the number of list
	 * rows.
	 */
	private ArrayList stepViews;
	/**
	 * Filled by FetchPicturesTask. The adapter is only attached after the task succeeds, so the
	 * list exists whenever the adapter reads it.
	 */
	private ArrayList pictures;

	private class StepPicturesAdapter extends BaseAdapter {
		private LayoutInflater inflater = ((LayoutInflater) activity.getSystemService("layout_inflater"));

		StepPicturesAdapter() {
		}

		/**
		 * Linear scan that returns the first picture whose recipe_step parses to the given step,
		 * or null if none does. When several pictures share a step, the earliest in the list wins.
		 */
		private HashMap findPictureForStep(int step) {
			for (int i = 0; i < pictures.size(); i++) {
				if (Integer.parseInt((String) ((HashMap) pictures.get(i)).get("recipe_step")) == step) {
					return (HashMap) pictures.get(i);
				}
			}
			return null;
		}

		@Override
		public Object getItem(int paramInt) {
			// The fixed item and id values are enough, because rows are built from the position
			// alone.
			return null;
		}

		@Override
		public long getItemId(int paramInt) {
			return 0L;
		}

		@Override
		public int getCount() {
			return stepViews.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup paramViewGroup) {
			ViewHolder holder;
			// Recycles row views through a ViewHolder stored in the view tag, so findViewById runs
			// once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.b_steps_withimgs, paramViewGroup, false);
				holder = new ViewHolder();
				holder.stepText = convertView.findViewById(R.id.tv_step);
				holder.stepImage = convertView.findViewById(R.id.img_steps);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Steps are numbered from 1, so row 0 matches a picture whose recipe_step is 1.
			int stepNumber = position + 1;
			HashMap picture = findPictureForStep(stepNumber);
			if (picture != null) {
				// Sets visibility to VISIBLE. Both branches reset visibility and the click
				// listener, because a recycled row may still carry the previous row's image and
				// handler.
				holder.stepImage.setVisibility(0);
				ImageLoader.LoadImage(activity, holder.stepImage, picture.get("url"), R.drawable.defpic, false);
				holder.stepImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, Ac_Picture.class);
						// Opens the full picture screen with the picture hid and this recipe's
						// hid.
						intent.putExtra("hid", (String) picture.get("hid"));
						intent.putExtra("recipe_hid", recipeHid);
						activity.startActivity(intent);
					}
				});
			} else {
				// GONE hides the image and frees its space when the step has no picture.
				holder.stepImage.setVisibility(8);
				holder.stepImage.setOnClickListener(null);
			}
			// Row text is the formatted step number, a dash, then the step's text, as in 3 - text.
			holder.stepText.setText(NumberFormatter.format(stepNumber) + " - " + ((TextView) stepViews.get(position)).getText());
			return convertView;
		}

		class ViewHolder {
			TextView stepText;
			ImageView stepImage;
		}
	}

	public PictureStepsDialog(Activity activity2, String recipeHid2, ArrayList stepViews2, String recipeName2) {
		super(activity2);
		this.activity = activity2;
		this.stepViews = stepViews2;
		this.recipeHid = recipeHid2;
		this.recipeName = recipeName2;
	}

	private class FetchPicturesTask extends AsyncTask<String, Void, String> {
		/**
		 * Cleared only by an exception in the background work. It is read in showPictures to
		 * decide whether to attach the adapter.
		 */
		boolean success = true;

		protected String fetchPictures(String... paramVarArgs) {
			// Replaced at the start, so a run never appends to an earlier run's results.
			pictures = new ArrayList();
			try {
				final String API_URL = "https://api.cookbook.example/v1/pic/recipe-steps/@rec_hid";
				// Puts this recipe's hid into the path placeholder.
				String url = API_URL.replace("@rec_hid", recipeHid);

				JSONObject jSONObject = HttpHelper.getJson(url, null, activity);
				int status = jSONObject.getInt("code");

				// A non-200 code returns with success still true and an empty list. The adapter is
				// then still attached, and every row shows text without an image.
				if (status != 200) {
					return null;
				}

				JSONArray jSONArray = jSONObject.getJSONArray("pictures");

				for (int i = 0; i < jSONArray.length(); i++) {
					HashMap<String, String> picture = new HashMap<String, String>();

					// Any required key missing from an entry throws JSONException, which ends the
					// loop and marks failure. Entries added before that one stay in the list.
					JSONObject object = jSONArray.getJSONObject(i);

					// Basic picture data
					picture.put("approved_date", object.getString("approved_date"));
					picture.put("ptdate", Helper.stringToDate(object.getString("approved_date")));
					picture.put("caption", object.getString("caption"));
					picture.put("cm_allowed", object.getString("cm_allowed"));
					picture.put("hid", object.getString("hid"));

					// Media info
					try {
                        picture.put("media", object.getString("media"));
					} catch (Exception exception) {
                        Logger.logSilently(exception);
					}

					// Stats
                    picture.put("like_num", object.getString("like_num"));
                    picture.put("comment_num", object.getString("comment_num"));

					Logger.logTodo();

					// Recipe/step data
                    picture.put("name", object.getString("name"));
                    picture.put("url", object.getString("url"));
                    picture.put("recipe_step", object.getString("recipe_step"));
                    // The share link is derived from the picture hid rather than read from the
                    // response.
                    picture.put("share_url", MediaPostUtils.buildMediaUrl(object.getString("hid"), 1));

					// User info
					JSONObject userObj = object.getJSONObject("user");
                    picture.put("u_name", userObj.getString("name"));
                    picture.put("u_hid", userObj.getString("hid"));
                    picture.put("u_color", userObj.getString("color"));
                    picture.put("u_pic_url", userObj.getString("pic_url"));

                    pictures.add(picture);
				}
			} catch (JSONException exception2) {
                // Failure leaves the list unshown, but the loading view is still hidden in
                // showPictures.
                Logger.logSilently(exception2);
				this.success = false;
			} catch (Exception exception) {
                Logger.logSilently(exception);
				this.success = false;
			}
			return null;
		}

		protected void showPictures(String str) {
			if (this.success) {
				((ListView) findViewById(R.id.listview_comments)).setAdapter(new StepPicturesAdapter());
			}
            // GONE hides the loading indicator whether or not the fetch succeeded.
            findViewById(R.id.ll_loading).setVisibility(8);
		}

		@Override
		protected String doInBackground(String... paramVarArgs) {
			return fetchPictures(paramVarArgs);
		}

		@Override
		protected void onPostExecute(String str) {
			showPictures(str);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.d_spics);

		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		int percentWidth = (int) (((double) width) * 0.95d);
		int percentHeight = (int) (((double) height) * 0.95d);
		// Example: a 1080x1920 screen gives 1026 against 1824, so the width is 1026. A 1920x1080
		// screen gives 1824 against 1026, so the width is 55% of 1920, which is 1056.
		int girthToUse = (int) (((double) width) * 0.55d);

		// Use the narrower width only when the screen is wider than it is tall
		if (percentWidth <= percentHeight) {
			girthToUse = percentWidth;
		}

		if (getWindow() != null) {
			// Height -2 is WRAP_CONTENT, so the dialog grows with the list.
			getWindow().setLayout(girthToUse, -2);
		}
		// The fetch runs on the shared thread pool rather than the serial default executor.
		new FetchPicturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

		findViewById(R.id.img_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only logged-in users reach the step upload dialog; others get the login or
				// registration dialog.
				if (UserSession.isLoggedIn(activity)) {
					Dialog dialog = new StepsDialog(activity, recipeHid, stepViews, recipeName);
					if (dialog.getWindow() != null) {
						// A transparent background lets the dialog layout draw its own frame. The
						// dialog is shown only when it has a window.
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
					}
				} else {
					// The message asks the user to log in before sending step pictures, or to
					// register if they have no account.
					Dialog dialog1 = new D_LR(activity, "برای ارسال تصاویر مراحل تهیه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
					if (dialog1.getWindow() != null) {
						dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog1.show();
					}
				}
			}
		});
	}
}
