/*
 * Shows confirmation dialogs for closing or opening comments on a media item and for removing
 * comments, and sends the matching POST request when the user confirms. Each confirm method builds
 * an AlertDialog whose positive button calls NetworkUtils.ensureConnected and starts an AsyncTask
 * only when that returns true. Each task posts its parameters through HttpHelper.postWithParams in
 * doInBackground and keeps success and the server message in task fields. In onPostExecute it
 * calls the callback on success and shows the message through Alerts.show.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;

import java.util.HashMap;

import org.json.JSONObject;
import ir.zendatia.papillon.papillonchef.util2.OnCommentsClosedOrOpened;

public abstract class PapillonCommentDialogs {

    /**
     * Sends media_hid, and hide as "1" or "0". The success and message fields are written in
     * request on the worker thread and read in handleResult, which AsyncTask runs only after
     * doInBackground returns.
     */
    private static void closeCommenting(final String mediaId, final Context context, final boolean hide, final OnCommentsClosedOrOpened callback) {
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR, so several of these requests can run at the same
        // time instead of queuing; the two null Void arguments are not read.
        new AsyncTask<Void, Void, String>() {
            // Starts true and is cleared on a non-200 code or on any exception, so success means
            // the response parsed and its code was exactly 200.
            boolean success = true;
            String message;

            protected String request(final Void... params) {
                try {
                    final HashMap<String, String> postParams = new HashMap<>();
                    postParams.put("media_hid", mediaId);
                    postParams.put("hide", hide ? "1":"0");
                    final JSONObject response = HttpHelper.postWithParams("https://api.cookbook.example/v1/media/close-commenting", postParams, context);
                    final int code = response.getInt("code");
                    // If reading code or message throws, message stays null, and the fixed
                    // fallback text is shown later instead.
                    message = response.getString("message");
                    if (code != 200) {
                        success = false;
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                    success = false;
                }
                // The task's String result is always null; the outcome travels only in the two
                // fields.
                return null;
            }

            protected void handleResult(final String result) {
                // super.onPostExecute here is AsyncTask's own method, not the override below, so
                // this call does not recurse back into handleResult.
                super.onPostExecute(result);
                try {
                    if (success) {
                        callback.onClosed();
                    } else {
                        // A failure without a server message falls back to a fixed Persian retry
                        // text, so the alert on the failure path always has text.
                        if (message == null) {
                            message = "مشکلی پیش آمد، لطفا دوباره امتحان کنید";
                        }
                    }
                    // Shown on success and failure alike; exceptions from the callback or the
                    // alert are logged and swallowed.
                    Alerts.show(context, message);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }

            @Override
            protected String doInBackground(final Void[] params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(final String result) {
                handleResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * The message wording switches between video and image by isVideo. A custom layout adds a
     * checkbox whose state becomes the hide flag.
     */
    public static void confirmDisableCommenting(final String mediaId, final Activity activity, final boolean isVideo, final OnCommentsClosedOrOpened callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        builder.setTitle("غیرفعال کردن نظرات");
        builder.setMessage("آیا مایلید امکان ارسال نظر برای این " + (isVideo ? "ویدیو" : "تصویر") + " غیرفعال شود؟");
        builder.setIcon(R.drawable.menu_comment);
        // The inflated layout supplies textView1 and checkBox_showExit; the label is replaced with
        // a question about hiding older comments too.
        final View layout = View.inflate(activity, R.layout.b_dlg_exit, null);
        final TextView textView = layout.findViewById(R.id.textView1);
        textView.setText("نظرات قدیمی را هم نمایش نده");
        builder.setView(layout);
        final CheckBox CBShowExit = layout.findViewById(R.id.checkBox_showExit);
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // The checkbox is read at click time, so its final state is sent. When
                // ensureConnected returns false, nothing is posted.
                if (NetworkUtils.ensureConnected(activity))
                    closeCommenting(mediaId, activity, CBShowExit.isChecked(), callback);
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // Cancelling only dismisses the dialog; no callback runs.
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Same flow as closeCommenting, but only media_hid is posted, to the open endpoint, and
     * onOpened runs on success.
     */
    private static void openCommenting(final String mediaId, final Context context, final OnCommentsClosedOrOpened callback) {
        new AsyncTask<Void, Void, String>() {
            boolean success = true;
            String message;

            protected String request(final Void... params) {
                try {
                    final HashMap<String, String> postParams = new HashMap<>();
                    postParams.put("media_hid", mediaId);
                    final JSONObject response = HttpHelper.postWithParams("https://api.cookbook.example/v1/media/open-commenting", postParams, context);
                    final int code = response.getInt("code");
                    message = response.getString("message");
                    if (code != 200) {
                        success = false;
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                    success = false;
                }
                return null;
            }

            protected void handleResult(final String result) {
                super.onPostExecute(result);
                try {
                    if (success) {
                        callback.onOpened();
                    } else {
                        if (message == null) {
                            message = "مشکلی پیش آمد، لطفا دوباره امتحان کنید";
                        }
                    }
                    Alerts.show(context, message);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }

            @Override
            protected String doInBackground(final Void[] params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(final String result) {
                handleResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Same as the disable dialog but without the custom layout, so there is no hide option.
     */
    public static void confirmEnableCommenting(final String mediaId, final Activity activity, final boolean isVideo, final OnCommentsClosedOrOpened callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        builder.setTitle("فعال کردن نظرات");
        builder.setMessage("آیا مایلید امکان ارسال نظر برای این " + (isVideo ? "ویدیو" : "تصویر") + " فعال شود؟");
        builder.setIcon(R.drawable.menu_comment);
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                if (NetworkUtils.ensureConnected(activity))
                    openCommenting(mediaId, activity, callback);
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Public entry that skips the dialog. removeType is sent as its decimal string (2 becomes
     * "2"), and the failure fallback text refers to comment removal.
     */
    public static void removeComment(final int removeType, final String commentId, final Context context, final OnCommentActionListener listener) {
        new AsyncTask<Void, Void, String>() {
            boolean success = true;
            String message;

            protected String request(final Void... params) {
                try {
                    final HashMap<String, String> postParams = new HashMap<>();
                    postParams.put("comment_id", commentId);
                    postParams.put("remove_type", removeType + "");
                    final JSONObject response = HttpHelper.postWithParams("https://api.cookbook.example/v1/comment/remove-comment", postParams, context);
                    final int code = response.getInt("code");
                    message = response.getString("message");
                    if (code != 200) {
                        success = false;
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                    success = false;
                }
                return null;
            }

            protected void handleResult(final String result) {
                super.onPostExecute(result);
                try {
                    if (success) {
                        listener.onSuccess();
                    } else {
                        if (message == null) {
                            message = "مشکلی در حذف نظر پیش آمد ، لطفا دوباره امتحان کنید";
                        }
                    }
                    Alerts.show(context, message);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }

            @Override
            protected String doInBackground(final Void[] params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(final String result) {
                handleResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Only removeType 1, 2 and 3 produce a dialog: this comment, this user's comments on this
     * post, or this user's comments on all posts. Any other value returns without showing anything
     * or calling the listener.
     */
    public static void confirmRemoveComment(final int removeType, final String commentId, final Activity activity, final OnCommentActionListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        builder.setTitle("حذف نظر");
        if (removeType == 1) {
            builder.setMessage("آیا مایلید این نظر به طور کامل حذف شود؟");
        } else if (removeType == 2) {
            builder.setMessage("آیا مایلید نظرات این کاربر در این پست به طور کامل حذف شود؟");
        } else if (removeType == 3) {
            builder.setMessage("آیا مایلید نظرات این کاربر در تمام پست های شما به طور کامل حذف شود؟");
        } else {
            return;
        }
        builder.setIcon(R.drawable.report);
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                if (NetworkUtils.ensureConnected(activity))
                    removeComment(removeType, commentId, activity, listener);
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
