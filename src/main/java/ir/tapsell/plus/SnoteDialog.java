/*
 * Dialog that shows one note read from a local database by its id. onCreate sizes the window and
 * starts SnoteLoader on the thread pool. The loader reads a map with "name", "content" and "hid"
 * off the UI thread. onPostExecute then fills the two text views, loads an image whose URL is
 * built from "hid" and hides the loading view, or on failure shows a generic error.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.HashMap;

public class SnoteDialog extends Dialog {

    /**
     * Key passed to the database lookup in loadSnote.
     */
    private String snoteId;
    public Activity activity;

    public SnoteDialog(Activity a, String snoteId) {
        super(a);
        this.activity = a;
        this.snoteId = snoteId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_snotes);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Width and height are each 95% of the screen. If the width is still larger, as in
        // landscape, it drops to 55% of the screen width. For example, 720x1280 gives 684 < 1216,
        // so the width stays 684.
        int width = (int) (screenWidth * 0.95);
        int height = (int) (screenHeight * 0.95);
        if (width > height)
            width = (int) (screenWidth * 0.55);

        if (getWindow() != null)
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Starts the lookup on the shared pool, so it does not queue behind other AsyncTasks on
        // the default serial executor.
        new SnoteLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private class SnoteLoader extends AsyncTask {
        boolean success = true;
        HashMap snoteData;

        protected String loadSnote(String... sMessage) {

            // Starts as null so the catch block can tell whether the database was ever opened
            // before closing it.
            LocalDatabase db = null;
            try {
                db = new LocalDatabase(activity);

                // If the lookup throws, success becomes false and the handle is closed in the catch.
                snoteData = db.A1(snoteId);
                db.close();

            } catch (Exception ex) {
                // Any failure, including a failure to open the database, is marked here. Errors
                // from the cleanup close are ignored so they cannot hide the first failure.
                success = false;
                try {
                    if (db != null)
                        db.close();
                } catch (Exception ignored) {
                }
            }
            // The result is unused; showSnote goes by success and snoteData.
            return null;
        }

        protected void showSnote(String result) {

            if (success) {
                TextView tvName = findViewById(R.id.tv_snote_name);
                TextView tvCnt = findViewById(R.id.tv_snote_cnt);
                ImageView imgSnote = findViewById(R.id.img_snote);

                tvName.setText((String) snoteData.get("name"));
                tvCnt.setText((String) snoteData.get("content"));

                // The URL is the notes base URL plus the "hid" value plus ".jpg", so "hid" "abc"
                // gives base + "abc.jpg". defpic is the placeholder image.
                ImageLoader.LoadImage(activity, imgSnote, AppUtils.getSNotesUrl() + (String) snoteData.get("hid") + ".jpg", R.drawable.defpic, false);
                View loadingView = findViewById(R.id.ll_loading);
                loadingView.setVisibility(View.GONE);
            } else {
                // On failure only the error is shown: the loading view stays visible and the
                // dialog stays open.
                Alerts.showError(activity);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadSnote((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showSnote((String) o);
        }
    }
}
