/*
 * Counts unseen notifications on a background thread and updates the badge on the UI thread. The
 * count lives in a field, so doInBackground fills it and onPostExecute reads it; AsyncTask runs
 * the second only after the first has returned.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counts the unseen notifications of the first page and shows the count on the badge; the badge
 * is hidden when there are none or the request fails.
 */
public class UnseenNotificationsTask extends AsyncTask<String, Void, String> {
    private final Activity activity;
    private final TextView badge;
    private int unseen = 0;

    public UnseenNotificationsTask(Activity activity, TextView badge) {
        this.activity = activity;
        this.badge = badge;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            JSONObject js = HttpHelper.getJson("https://api.cookbook.example/v1/notifications", null, activity.getApplicationContext());
            // Only a body code of 200 is counted. Any other code leaves unseen at 0, so the badge
            // is hidden.
            if (js.getInt("code") == 200) {
                JSONArray notifications = js.getJSONArray("notifications");
                // A missing "is_seen" defaults to 1, so only an explicit 0 counts. For example,
                // the values 0, 1, absent and 0 give 2.
                for (int i = 0; i < notifications.length(); i++)
                    if (notifications.getJSONObject(i).optInt("is_seen", 1) == 0)
                        unseen++;
            }
        } catch (Exception e) {
            // If parsing fails partway through the loop, the items counted so far stay in unseen,
            // so the badge can show that partial count.
            Logger.logSilently(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Leaves the views untouched when there is no badge or the activity is closing.
        if (badge == null || activity.isFinishing())
            return;
        if (unseen > 0) {
            badge.setText(NumberFormatter.format(unseen));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
