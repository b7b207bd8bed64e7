/*
 * Runs one highlight request, chosen by action, on a background thread while a spinner shows.
 * Action 1 posts a name to the user's highlight URL, 2 sends a PATCH to a specific highlight, and
 * 3 posts to that highlight's URL with no parameters. The outcome fields set in the background are
 * read on the UI thread to pick the listener call.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HighlightTask extends AsyncTask {

    Activity activity;
    AdLoadListener callback;
    StoryHighlight highlight;
    String userId;
    String highlightName;
    ArrayList stories;
    int highlightType;
    /**
     * 1, 2 or 3 pick the request; any other value fails without sending a request.
     */
    int action;
    /**
     * Holds the server message despite its name. It is empty when the response has no message, and
     * null when the request failed before one was read. It is shown after both success and
     * failure.
     */
    String errorMessage;
    /**
     * Starts true and is cleared by an unknown action, a non-200 code or any exception.
     */
    boolean succeeded = true;
    ProgressDialog progressDialog;

    public HighlightTask(Activity activity, String userId, StoryHighlight highlight, int highlightAction, int highlightType, String highlightTitle, ArrayList stories, AdLoadListener callback) {
        this.activity = activity;
        this.userId = userId;
        this.highlight = highlight;
        this.highlightName = highlightTitle;
        this.stories = stories;
        this.action = highlightAction;
        this.highlightType = highlightType;
        this.callback = callback;
    }


    protected String performRequest(String... params) {
        try {
            String url = null;
            JSONObject response = null;
            HashMap<String, String> requestParams = new HashMap<>();
            switch (action) {
                case 1:
                    // The user id is substituted into the URL template; for actions 2 and 3 the
                    // highlight id is substituted too.
                    url = "https://story.cookbook.example/v1/user/@stories_user_id/highlight"
                            .replace("@stories_user_id", userId);
                    requestParams.put("name", highlightName);
                    response = HttpHelper.postWithParams(url, requestParams, activity);
                    break;
                case 2:
                    url = "https://story.cookbook.example/v1/user/@stories_user_id/highlight/@highlight_id"
                            .replace("@stories_user_id", userId)
                            .replace("@highlight_id", highlight.a);
                    // Only non-null name and stories are sent; stories go as a JSON string built
                    // by Gson.
                    if (highlightName != null) {
                        requestParams.put("name", highlightName);
                    }
                    if (stories != null) {
                        requestParams.put("stories", new Gson().toJson(stories));
                    }
                    // A nonzero highlightType is sent as given. Otherwise the type is 3 when
                    // highlight.f is true, else 1. Example: highlightType 0 and f false sends "1".
                    if (highlightType != 0) {
                        requestParams.put("type", String.valueOf(highlightType));
                    } else {
                        if (highlight.f) {
                            requestParams.put("type", String.valueOf(3));
                        } else {
                            requestParams.put("type", String.valueOf(1));
                        }
                    }
                    response = HttpHelper.patchJson(url, requestParams, activity);
                    break;
                case 3:
                    url = "https://story.cookbook.example/v1/user/@stories_user_id/highlight/@highlight_id"
                            .replace("@stories_user_id", userId)
                            .replace("@highlight_id", highlight.a);
                    response = HttpHelper.postForJson(url, null, activity);
                    break;
                default:
                    succeeded = false;
            }

            // Skipped for the default case, where url stays null and no response exists.
            if (url != null && succeeded) {
                int code = response.getInt("code");
                if (response.has("message")) {
                    errorMessage = response.getString("message");
                } else {
                    errorMessage = "";
                }
                // Any code other than 200 counts as failure, even when a message came back.
                if (code != 200) {
                    succeeded = false;
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
            succeeded = false;
        }

        // Always returns null; the outcome is carried by succeeded and errorMessage.
        return null;
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
        // Success shows the server message, then calls onShown, onLoaded or onClosed for actions
        // 1, 2 or 3.
        if (succeeded) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            if (action == 1) {
                callback.onShown();
            } else {
                if (action == 2) {
                    callback.onLoaded();
                } else {
                    if (action == 3) {
                        callback.onClosed();
                    }
                }
            }
        } else {
            // Fallback text when no message was read; the same text is passed to onFailed.
            if (errorMessage == null) {
                errorMessage = "مشکلی پیش آمده است.";
            }
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            callback.onFailed(errorMessage);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The execute arguments are ignored; the request uses only the values given to the
        // constructor.
        return performRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("لطفا صبر کنید");
        progressDialog.setIndeterminate(true);
        // Not cancelable, so it stays up until handleResult dismisses it in either branch.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
