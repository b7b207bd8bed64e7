/*
 * Sends a follow or unfollow request for one user off the UI thread, then updates a follow button
 * on the UI thread. onPreExecute swaps the button's label for a progress bar and records the prior
 * state. doInBackground calls requestFollow, which makes the HTTP call and records the outcome in
 * the success and message fields. onPostExecute hands off to applyResult, which styles the button
 * from that outcome. Each task is tied to one button, made up of container, statusText and
 * progressBar, and to one model object whose flag it sets on success.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FollowTask extends AsyncTask<String, String, String> {

    /**
     * True sends a follow request and false an unfollow; this also picks the styling applied on
     * success.
     */
    private final boolean follow;
    private final Activity activity;
    private final String userHid;
    private final LinearLayout container;
    private final ProgressBar progressBar;
    private final TextView statusText;
    private final String userId;
    private final Typeface typeface;
    private NotificationItem followItem;
    /**
     * Holds the opposite of follow, which is the button's state before the request, so a failure
     * can restore it.
     */
    private boolean wasFollowed;
    private String message;
    /**
     * Starts true and is cleared only by a non-200 code or an exception. Together with message it
     * carries the outcome to applyResult, because doInBackground returns null.
     */
    private boolean success = true;
    private UserListItem itemHolder;
    private ArrayList items;
    private int position;

    /**
     * Keys the request by hid and leaves userId null. Only this form updates the local follow
     * store on success.
     */
    public FollowTask(boolean follow, Activity activity, String userHid, ProgressBar progressBar, TextView statusText, LinearLayout container, UserListItem holder) {

        this.follow = follow;
        this.activity = activity;
        this.userHid = userHid;
        this.userId = null;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.container = container;
        this.itemHolder = holder;

        typeface = AppUtils.getFontTypeFace(activity);

    }

    /**
     * Keys the request by userId and leaves userHid null. The URL then gets with_id=1, and a
     * success never touches the local follow store.
     */
    public FollowTask(NotificationItem item, boolean follow, Activity activity, String userId, ProgressBar progressBar, TextView statusText, LinearLayout container) {

        this.follow = follow;
        this.activity = activity;
        this.userHid = null;
        this.userId = userId;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.container = container;
        this.followItem = item;

        typeface = AppUtils.getFontTypeFace(activity);

    }

    /**
     * Runs on the background thread. For example, with follow false and hid "abc" the path ends in
     * /unfollow/abc; with follow true and only userId "42" it ends in /follow/42?with_id=1.
     */
    protected String requestFollow(String... f) {

        try {
            String path = "https://api.cookbook.example/v1/user/follow/@user_hid";
            if (!follow) {
                path = "https://api.cookbook.example/v1/user/unfollow/@user_hid";
            }

            if (userHid != null) {
                path = path.replace("@user_hid", userHid);
            } else {
                path = path.replace("@user_hid", userId);
                path += "?with_id=1";
            }

            // A missing code or message key throws here. The catch below then reports the request
            // as a failure with the fixed fallback message.
            JSONObject jshow = HttpHelper.getJson(path, null, activity);
            int code = jshow.getInt("code");
            message = jshow.getString("message");
            // Only code 200 counts as success. The local follow store, which holds hids, is
            // updated only in that case and only when the hid is known.
            if (code == 200 && userHid != null) {
                LocalDatabase followStore = new LocalDatabase(activity);
                if (follow) {
                    followStore.addFollowing(userHid);
                } else {
                    followStore.removeFollowing(userHid);
                }
                followStore.close();
            } else if (code != 200) {
                success = false;
            }

        } catch (Exception ignore) {
            // Any failure, network or parsing, replaces the server message with a fixed fallback
            // text, so applyResult has something to show.
            Logger.recordException(ignore);
            success = false;
            message = "مشکلی پیش آمده است.";
        }

        return null;
    }

    /**
     * Runs on the UI thread and styles the button from the success and message fields. Any
     * exception during the UI updates is logged and not rethrown.
     */
    protected void applyResult(String s) {
        try {

            if (success) {
                if (follow) {
                    container.setBackgroundResource(R.drawable.box_followed);
                    statusText.setText("دنبال می کنم");
                    statusText.setTypeface(this.typeface,Typeface.NORMAL);
                    statusText.setTextColor(Color.parseColor("#404040"));
                    // The flag is written on the first target that is present: h on the list
                    // holder, then m on the notification item.
                    if (itemHolder != null) {
                        itemHolder.h = true;
                    } else if (followItem != null) {
                        followItem.m = true;
                    } else {
                        items.set(position, true);
                    }
                } else {
                    container.setBackgroundResource(R.drawable.box_notfollowed);
                    statusText.setText("دنبال کن");
                    statusText.setTextColor(Color.WHITE);
                    statusText.setTypeface(this.typeface, Typeface.BOLD);
                    if (itemHolder != null) {
                        itemHolder.h = false;
                    } else if (followItem != null) {
                        followItem.m = false;
                    } else {
                        items.set(position, false);
                    }
                }
                Alerts.showMessage(activity, message);

            } else {
                // On failure the label text and typeface stay as they were, and only the
                // background is restored. For example, a failed follow has wasFollowed false, so
                // it goes back to box_notfollowed.
                if (wasFollowed) {
                    container.setBackgroundResource(R.drawable.box_followed);
                } else {
                    container.setBackgroundResource(R.drawable.box_notfollowed);
                }

                // Falls back to the default alert when no message was recorded.
                if (message != null) {
                    Alerts.showMessage(activity, message);
                } else {
                    Alerts.showDefault(activity);
                }

            }
            // Runs after both outcomes and undoes the swap made in onPreExecute.
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return requestFollow(params);
    }

    @Override
    protected void onPostExecute(String result) {

        applyResult(result);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Captured before the request so that applyResult can restore the previous background on
        // failure.
        wasFollowed = !follow;

        try {
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            // The background is cleared while the spinner shows; applyResult later sets one of the
            // two box drawables.
            container.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }


}
