/*
 * Uploads an edited story image along with the editor's clickables, its on-screen items and a
 * description of the device screen, then shows the outcome. doInBackground builds the form fields,
 * adding each optional part only when it can be built, and posts them with the image file. On
 * success, onPostExecute reloads the image into the editor, sets RESULT_OK and finishes the
 * activity. Otherwise it shows the server message or a fallback text, and it dismisses the given
 * progress dialog after either branch.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Upload story
 */

public class StoryUploadTask extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private Context context;
    private PhotoEditorView editorView;
    private ProgressDialog progressDialog;
    private File imageFile;
    private String message;
    private boolean success = true;
    private JSONObject editorState;



    /**
     * context is the same activity, kept as a Context for the upload call.
     */
    StoryUploadTask(Activity activity, File imageFile, PhotoEditorView editorView, JSONObject editorState, ProgressDialog progressDialog) {
        this.activity = activity;
        this.context = activity;
        this.imageFile = imageFile;
        this.editorView = editorView;
        this.progressDialog = progressDialog;
        this.editorState = editorState;
    }

    /**
     * Returns the screen size from Display.getSize together with the raw DisplayMetrics values. It
     * returns null if any step fails, in which case the upload omits the screen field.
     */
    private JSONObject buildScreenInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            jsonObject.put("width", size.x);
            jsonObject.put("height", size.y);

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            jsonObject.put("widthPixels", metrics.widthPixels);
            jsonObject.put("heightPixels", metrics.heightPixels);
            jsonObject.put("density", metrics.density);
            jsonObject.put("densityDpi", metrics.densityDpi);
            jsonObject.put("scaledDensity", metrics.scaledDensity);
            jsonObject.put("xdpi", metrics.xdpi);
            jsonObject.put("ydpi", metrics.ydpi);

            try {
                // This put replaces the density written above (metrics.density, e.g. 2.75) with
                // the resources' densityDpi (e.g. 440). A failure here is only logged and keeps
                // the earlier value.
                jsonObject.put("density", activity.getResources().getDisplayMetrics().densityDpi);
            } catch (Exception e) { Logger.recordException(e); }

            return jsonObject;
        } catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
    }

    /**
     * Prefers a Snackbar on the activity's content view and falls back to a Toast when that view
     * is missing. message must be set before this is called.
     */
    private void showMessage() {
        View rootView = activity.findViewById(android.R.id.content);
        if (rootView != null) {
            Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
        } else Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            String url = "https://story.recipeapp.example/v1/create";
            HashMap<String, String> data = new HashMap<>();

            // Editor state: clickables and on-screen items
            try {
                // Errors while reading the editor state are logged and swallowed, so the upload
                // still goes out, only without clickables or on_screen_items.
                if (editorState != null) {
                    if(editorState.has("clickables"))
                        data.put("clickables", editorState.getJSONArray("clickables").toString());
                    if(editorState.has("on_screen_items"))
                        data.put("on_screen_items", editorState.getJSONArray("on_screen_items").toString());
                }
            } catch (Exception e) {  Logger.recordException(e); }

            JSONObject screenJson = buildScreenInfo();
            if(screenJson != null)
                data.put("screen", screenJson.toString());

            JSONObject jsonObject = HttpHelper.uploadFile(url, context, data, "image", imageFile, "image/*");
            int code = jsonObject.getInt("code");
            // message is read whatever the code is. A reply lacking it throws, marks failure and
            // leaves message null for the fallback in onPostExecute.
            message = jsonObject.getString("message");
            if (code != 200) success = false;


        } catch (Exception e) {
            Logger.recordException(e);
            success = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        try {

            if (success) {

                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                // Setting null first makes the ImageView drop its current URI, because ImageView
                // ignores setImageURI with a URI equal to the one it already holds. The second
                // call then reloads the updated file.
                editorView.getSource().setImageURI(null);
                editorView.getSource().setImageURI(Uri.fromFile(imageFile));
                activity.setResult(Activity.RESULT_OK);
                activity.finish();

            } else {

                // Fallback text shown when no server message was obtained, for example after a
                // network exception.
                if (message == null) message = "مشکلی پیش آمده است.";
                showMessage();
            }

            // If anything above throws, the catch skips this dismissal.
            if(progressDialog != null) progressDialog.dismiss();

        } catch (Exception e) {  Logger.recordException(e); }
    }


}
