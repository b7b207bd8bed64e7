/*
 * Toggles a media post's like state with an optimistic update. like and unlike first change the
 * post's q field and the like icon, then send a POST in the background. On success they adjust the
 * count j, display it and, when a position is given, report the new state as the activity result.
 * On failure they restore q and the icon and show the error. Successful requests also add or
 * remove the like in LocalDatabase, which cacheLikes fills in bulk from a server list and isLiked
 * reads.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LikeHelper {

	public static void like(final Activity activity, final MediaPost picture, final ImageView likeView, final TextView likeNumberView, final int position) {
		// The icon changes before the server answers; onFailure below restores both q and the icon
		// if the request does not succeed.
		picture.q = true;
		likeView.setImageResource(R.drawable.like_on);
		requestLike(activity, picture.a, new LikeCallback() {

			@Override
			public void onSuccess() {
				picture.j++;
				// A position of -1 means there is no list position to report, so no activity
				// result is set.
				if (position != -1)
					setLikeResult(activity, picture, position, true);
				// The count changes only after the server confirms, unlike the icon.
				likeNumberView.setText(NumberFormatter.format(picture.j));
			}

			@Override
			public void onFailure(String errorMessage) {
				picture.q = false;
				likeView.setImageResource(R.drawable.like_off);
				// Also runs in the not-logged-in case with a null message, and requestLike shows
				// its own prompt afterwards.
				Alerts.show(activity, errorMessage);
			}
		});

	}

	public static void unlike(final Activity activity, final MediaPost picture, final ImageView likeView, final TextView likeNumberView, final int position) {
		// Mirror of like: the icon and q change first and are put back to the liked state on
		// failure.
		picture.q = false;
		likeView.setImageResource(R.drawable.like_off);
		requestUnlike(activity, picture.a, new LikeCallback() {

			@Override
			public void onSuccess() {
				// j is decremented only after confirmation, so a failed request leaves it
				// unchanged.
				picture.j--;
				if (position != -1)
					setLikeResult(activity, picture, position, false);
				likeNumberView.setText(NumberFormatter.format(picture.j));
			}

			@Override
			public void onFailure(String errorMessage) {
				picture.q = true;
				likeView.setImageResource(R.drawable.like_on);
				Alerts.show(activity, errorMessage);
			}
		});
	}

	/**
	 * Stores each entry's hid as a liked picture, but only for a logged-in user. An exception on
	 * any entry (a missing hid, bad JSON or a database error) stops the loop. The finally block
	 * still closes the store, and the exception is logged rather than thrown.
	 */
	public static void cacheLikes(Context context, JSONArray likes) {
		try {
			if (!UserSession.isLoggedIn(context))
				return;
			LocalDatabase likeStore = new LocalDatabase(context);
			try {
				for (int i = 0; i < likes.length(); i++) {
					JSONObject like = likes.getJSONObject(i);
					likeStore.addLike(LocalDatabase.LIKE_PICTURE, like.getString("hid"), 1);
				}
			} finally {
				likeStore.close();
			}
		} catch (Exception ex) {
			Logger.recordException(ex);
		}
	}

	/**
	 * The caller owns the store and must open and close it around this lookup.
	 */
	public static boolean isLiked(LocalDatabase likeStore, String UID) {
		return likeStore.isLiked(LocalDatabase.LIKE_PICTURE, UID);
	}

	// Actions

	private static void requestLike(final Activity activity, final String hid, final LikeCallback callback) {
		// Without a login the callback first fails with a null message, which reverts the icon,
		// and then a fixed login prompt is shown; no request is sent.
		if (!UserSession.isLoggedIn(activity)) {
			callback.onFailure(null);
			Alerts.show(activity, "\u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u0644\u0627\u06cc\u06a9 \u0628\u0627\u06cc\u062f \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u062e\u0648\u062f \u0634\u0648\u06cc\u062f.\n\u0627\u06af\u0631 \u0642\u0628\u0644\u0627 \u0639\u0636\u0648 \u0634\u062f\u0647 \u0627\u06cc\u062f \u0628\u0627 \u0644\u0645\u0633 \u0648\u0631\u0648\u062f\u060c \u0627\u062f\u0627\u0645\u0647 \u062f\u0647\u06cc\u062f \u062f\u0631 \u063a\u06cc\u0631 \u0627\u06cc\u0646\u0635\u0648\u0631\u062a \u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0632\u06cc\u0646\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0639\u0636\u0648 \u0634\u0648\u06cc\u062f.");
			return;
		}
		// This check runs before any background work, so the failure callback runs synchronously
		// on the calling thread.
		if (!NetworkUtils.isOnline(activity)) {
			callback.onFailure("\u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u06cc\u0633\u062a.");
			return;
		}

		// Runs on the shared thread pool rather than the default serial executor. success and
		// errorMessage carry the outcome from the background thread to onPostExecute.
		new AsyncTask<Void, Void, String>() {
			boolean success = false;
			String errorMessage;

			@Override
			protected String doInBackground(Void... params) {
				try {
					HashMap<String, String> requestParams = new HashMap<>();
					requestParams.put("hid", hid);
					JSONObject result = HttpHelper.postWithParams("https://api.app.example/v1/media/like", requestParams, activity);
					// Only a response code of 200 counts as success; any other code fails, with
					// the server's message when the response has one.
					if (result.getInt("code") == 200) {
						// A local database error is logged but does not turn the request into a
						// failure, so the server state and the local cache can diverge.
						try {
							LocalDatabase likeStore = new LocalDatabase(activity);
							likeStore.addLike(LocalDatabase.LIKE_PICTURE, hid, 1);
							likeStore.close();
						} catch (Exception e) {
							Logger.recordException(e);
						}
						success = true;
					} else {
						if (result.has("message"))
							errorMessage = result.getString("message");
						success = false;
					}
				} catch (Exception ex) {
					// Network or JSON errors leave errorMessage null, so onPostExecute substitutes
					// its fixed fallback text.
					Logger.recordException(ex);
					success = false;
				}
				return null;
			}

			// Runs on the UI thread, so the callbacks can update views; any exception they throw
			// is logged and swallowed.
			@Override
			protected void onPostExecute(String aVoid) {
				super.onPostExecute(aVoid);
				try {
					if (success) {
						callback.onSuccess();
					} else {
						if (errorMessage == null)
							errorMessage = "\u0645\u0634\u06a9\u0644\u06cc \u062f\u0631 \u062d\u0630\u0641 \u0644\u0627\u06cc\u06a9 \u067e\u06cc\u0634 \u0622\u0645\u062f\u060c \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.";
						callback.onFailure(errorMessage);
					}
				} catch (Exception ex) {
					Logger.recordException(ex);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);

	}

	/**
	 * Same flow as requestLike, except that success removes the hid from LocalDatabase instead of
	 * adding it.
	 */
	private static void requestUnlike(final Activity activity, final String hid, final LikeCallback callback) {
		if (!UserSession.isLoggedIn(activity)) {
			callback.onFailure(null);
			Alerts.show(activity, "\u0628\u0631\u0627\u06cc \u062d\u0630\u0641 \u0644\u0627\u06cc\u06a9 \u0628\u0627\u06cc\u062f \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u062e\u0648\u062f \u0634\u0648\u06cc\u062f.\n\u0627\u06af\u0631 \u0642\u0628\u0644\u0627 \u0639\u0636\u0648 \u0634\u062f\u0647 \u0627\u06cc\u062f \u0628\u0627 \u0644\u0645\u0633 \u0648\u0631\u0648\u062f\u060c \u0627\u062f\u0627\u0645\u0647 \u062f\u0647\u06cc\u062f \u062f\u0631 \u063a\u06cc\u0631 \u0627\u06cc\u0646\u0635\u0648\u0631\u062a \u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0632\u06cc\u0646\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0639\u0636\u0648 \u0634\u0648\u06cc\u062f.");
			return;
		}
		if (!NetworkUtils.isOnline(activity)) {
			callback.onFailure("\u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u06cc\u0633\u062a.");
			return;
		}
		new AsyncTask<Void, Void, String>() {
			boolean success = false;
			String errorMessage;

			@Override
			protected String doInBackground(Void... params) {
				try {
					HashMap<String, String> requestParams = new HashMap<>();
					requestParams.put("hid", hid);
					JSONObject result = HttpHelper.postWithParams("https://api.app.example/v1/media/unlike", requestParams, activity);
					if (result.getInt("code") == 200) {
						try {
							LocalDatabase likeStore = new LocalDatabase(activity);
							// As in requestLike, a failure in this local delete is logged and the
							// request still counts as successful.
							likeStore.like_delete(LocalDatabase.LIKE_PICTURE, hid);
							likeStore.close();
						} catch (Exception e) {
							Logger.recordException(e);
						}
						success = true;
					} else {
						if (result.has("message"))
							errorMessage = result.getString("message");
						success = false;
					}
				} catch (Exception ex) {
					Logger.recordException(ex);
					success = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String aVoid) {
				super.onPostExecute(aVoid);
				try {
					if (success) {
						callback.onSuccess();
					} else {
						if (errorMessage == null)
							errorMessage = "\u0645\u0634\u06a9\u0644\u06cc \u062f\u0631 \u062d\u0630\u0641 \u0644\u0627\u06cc\u06a9 \u067e\u06cc\u0634 \u0622\u0645\u062f\u060c \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.";
						callback.onFailure(errorMessage);
					}
				} catch (Exception ex) {
					Logger.recordException(ex);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
	}

	/**
	 * Returns the position, hid, new count and like state with RESULT_OK to the activity that
	 * started this one. A later call replaces the earlier result, so only the last toggle is
	 * reported. Any exception is logged and ignored.
	 */
	private static void setLikeResult(Activity activity, MediaPost picture, int position, boolean isLiked) {
		try {
			activity.setResult(Activity.RESULT_OK, new Intent().putExtra("picture_position", position).putExtra("picture_hid", picture.a).putExtra("picture_like_num", picture.j).putExtra("picture_like_state", isLiked));

		} catch (Exception ex) {
			Logger.recordException(ex);
		}
	}
}
