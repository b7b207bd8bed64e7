/*
 * Background task that uploads an edited story image as multipart data. With it go the user's
 * credentials, optional clickables and on-screen items taken from extras, and a description of the
 * device screen. On success it shows the server's message, stops the performance trace, reloads
 * the image view from the file and finishes the activity with RESULT_OK. On failure it shows the
 * message in a Snackbar or a Toast. The progress dialog is dismissed after either branch.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import ir.zendatia.papillon.papillonchef.Logger;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import com.google.android.material.snackbar.Snackbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.perf.metrics.Trace;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.story.StoryNet;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class UploadStory extends AsyncTask<Void, Void, String> {
    private Context context;
    private File file;
    private PhotoEditorView photoEditor;
    private JSONObject extras;
    private ProgressDialog progressDialog;
    private boolean success = true;
    private String message;
    private Trace trace;
    private Activity activity;

    /**
     * activity also serves as the Context for credentials and for the upload.
     */
    UploadStory(Activity activity, File file, PhotoEditorView photoEditor, JSONObject extras,
                ProgressDialog progressDialog, Trace trace) {
        this.activity = activity;
        this.context = activity;
        this.file = file;
        this.photoEditor = photoEditor;
        this.progressDialog = progressDialog;
        this.trace = trace;
        this.extras = extras;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_hid", UserFunction.getUserHID(context));
            params.put("user_token", UserFunction.getUserToken(context));
            // A malformed extras entry only stops further extras from being added; its own catch
            // lets the upload go ahead.
            try {
                if (extras != null) {
                    if (extras.has("clickables")) {
                        params.put("clickables", extras.getJSONArray("clickables").toString());
                    }
                    if (extras.has("on_screen_items")) {
                        params.put("on_screen_items", extras.getJSONArray("on_screen_items").toString());
                    }
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }

            // getScreenInfo returns null on error, and "screen" is then simply not sent.
            JSONObject screenInfo = getScreenInfo();
            if (screenInfo != null)
                params.put("screen", screenInfo.toString());

            JSONObject json = StoryNet.uploadFile("https://story.app.example/v1/create",
                    context, params, "image", file, "image/*");

            // message is read before the code check, so a reply without "message" counts as failed
            // even when code is 200. A null json from uploadFile also ends in the catch.
            int code = json.getInt("code");
            message = json.getString("message");

            if (code != 200) {
                success = false;
            }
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
                Helper.stopPerformanceMonitoring(trace);
                // Clearing the URI first makes the ImageView load the file again even though the
                // URI is unchanged.
                photoEditor.getSource().setImageURI(null);
                photoEditor.getSource().setImageURI(Uri.fromFile(file));
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                // Falls back to a fixed error text when no server message was read.
                if (message == null)
                    message = "مشکلی پیش آمده است.";
                showError();
            }
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Reports the display size from Display.getSize and the DisplayMetrics values, and returns
     * null if reading them throws.
     */
    private JSONObject getScreenInfo() {
        try {
            JSONObject screenInfo = new JSONObject();

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            screenInfo.put("width", width);
            screenInfo.put("height", height);

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenInfo.put("widthPixels", metrics.widthPixels);
            screenInfo.put("heightPixels", metrics.heightPixels);
            screenInfo.put("density", metrics.density);
            screenInfo.put("densityDpi", metrics.densityDpi);
            screenInfo.put("scaledDensity", metrics.scaledDensity);
            screenInfo.put("xdpi", metrics.xdpi);
            screenInfo.put("ydpi", metrics.ydpi);

            // If reading the resource metrics fails, the float density put earlier stays in place.
            int dpi = 0;
            try {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();

                dpi = dm.densityDpi;
                // overwrites the float density put above with the resources' density dpi
                screenInfo.put("density", dpi);
            } catch (Exception e) {
                Logger.recordException(e);
            }

            return screenInfo;
        } catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
    }

    /**
     * Shows message as a long Snackbar on the activity's content view, falling back to a Toast
     * when that view is not found.
     */
    private void showError() {
        View snackbarView = activity.findViewById(android.R.id.content);
        if (snackbarView != null) {
            Snackbar snackbar = Snackbar.make(snackbarView, message, Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

}
