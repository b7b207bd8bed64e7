/*
 * Dialog that shows one short note, loaded off the UI thread from LocalDatabase by noteHid, as a
 * name, a content text and an image. onCreate sizes the window and starts LoadNoteTask on the
 * thread pool. The task's background step fills the note map and the ok flag. onPostExecute, on
 * the UI thread, then either shows the note and hides the loading overlay or calls
 * Splash.showProblem.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.LocalDatabase;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Splash;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.HashMap;

public class D_SmallNote extends android.app.Dialog {

    public Activity activity;
    Typeface font;
    /**
     * Key passed to db.A1; the name, content and hid entries of the returned map are what the
     * dialog displays.
     */
    private String noteHid;

    public D_SmallNote(Activity activity, String noteHid) {
        super(activity);
        this.activity = activity;
        this.noteHid = noteHid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_snotes);

        ///////////////////////////// tanzimat arz and toul
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // Width is 95% of the screen width, reduced to 55% when that exceeds 95% of the height;
        // for example, 1920x1080 gives 1056 pixels.
        int width = (int) (display.widthPixels * 0.95);
        int height = (int) (display.heightPixels * 0.95);
        if (width > height) width = (int) (display.widthPixels * 0.55);
        if (getWindow() != null) {
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ///////////////////////////// font
        font = AppUtils.getFontTypeFace(activity);
        (new LoadNoteTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadNoteTask extends AsyncTask<String, String, String> {
        /**
         * Cleared by any exception in the background step, including one from opening the
         * database; onPostExecute uses it to choose between showing the note and reporting a
         * problem.
         */
        boolean ok = true;
        HashMap<String, String> note;

        @Override
        protected String doInBackground(String... url) {
            try {
                LocalDatabase db = new LocalDatabase(activity);
                try {
                    note = db.A1(noteHid);
                } finally {
                    db.close();
                }
            } catch (Exception e) {
                ok = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result_pre) {
            if (ok) {
                TextView snotes_name = findViewById(R.id.tv_snote_name);
                TextView snotes_content = findViewById(R.id.tv_snote_cnt);
                ImageView snotes_img = findViewById(R.id.img_snote);
                snotes_name.setText(note.get("name"));
                snotes_content.setText(note.get("content"));
                ///////////////////// font
                snotes_name.setTypeface(font, Typeface.BOLD);
                snotes_content.setTypeface(font);
                // The image URL is the notes base URL followed by the note's hid and ".jpg", with
                // defpic as the fallback drawable.
                ImageLoader.LoadImage(activity, snotes_img, AppUtils.getSNotesUrl() + note.get("hid") + ".jpg", R.drawable.defpic, false);

                // The loading overlay is hidden only on success; on failure it stays up while the
                // problem is reported.
                findViewById(R.id.ll_loading).setVisibility(View.GONE);
            } else {
                Splash.showProblem(activity);
            }
        }
    }

}
