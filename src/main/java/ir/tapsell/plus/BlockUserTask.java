/*
 * Sends a block or unblock request for one listed user on a background thread, then restyles that
 * row's button on the main thread. The constructor fixes the direction and the views. onPreExecute
 * swaps the label for the progress bar, and doInBackground fills message and success.
 * onPostExecute sets item.i only on success, draws the button from item.i and shows the message as
 * a toast.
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

import org.json.JSONObject;

/**
 * Blocks or unblocks the user of a row in the blocked-users list, then updates its button and
 * item.i.
 */
public class BlockUserTask extends AsyncTask<String, String, String> {

    private final boolean block;
    private final Activity activity;
    private final UserListItem item;
    private final ProgressBar progressBar;
    private final TextView statusText;
    private final LinearLayout container;
    private final Typeface typeface;
    private String message;
    private boolean success = true;

    public BlockUserTask(boolean block, Activity activity, UserListItem item, ProgressBar progressBar, TextView statusText, LinearLayout container) {
        this.block = block;
        this.activity = activity;
        this.item = item;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.container = container;
        // The app font is loaded once here and reused for both the bold and the normal button
        // style.
        typeface = AppUtils.getFontTypeFace(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        container.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected String doInBackground(String... params) {
        String url = block ? "https://api.cooking-app.example/v1/user/block/@hid" : "https://api.cooking-app.example/v1/user/unblock/@hid";
        try {
            // @hid is replaced by item.a. Any thrown error, including a missing message or code
            // key, goes to the catch, which replaces message with a fixed text.
            JSONObject json = HttpHelper.getJson(url.replace("@hid", item.a), null, activity);
            message = json.getString("message");
            // A reply other than 200 keeps the server's message, but item.i stays unchanged in
            // onPostExecute.
            if (json.getInt("code") != 200) success = false;
        } catch (Exception e) {
            Logger.recordException(e);
            success = false;
            message = "مشکلی پیش آمده است.";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // On failure item.i keeps its old value, so the button below is redrawn in the state it
        // had before the tap.
        if (success) item.i = block;
        if (item.i) {
            container.setBackgroundResource(R.drawable.box_followed);
            statusText.setText("آنبلاک کن");
            statusText.setTextColor(Color.parseColor("#404040"));
            statusText.setTypeface(typeface, Typeface.NORMAL);
        } else {
            container.setBackgroundResource(R.drawable.box_notfollowed);
            statusText.setText("بلاک کن");
            statusText.setTextColor(Color.WHITE);
            statusText.setTypeface(typeface, Typeface.BOLD);
        }
        if (message != null) Alerts.showMessage(activity, message);
        else Alerts.showDefault(activity);
        // The progress bar and the label swap back whatever the outcome.
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
    }
}
