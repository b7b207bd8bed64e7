/*
 * Shows a dialog where the user enters the old and new password. The confirm button checks
 * connectivity and then that neither field is blank. It then runs a background task that posts
 * both passwords with the stored refresh token. A spinner blocks input while the request runs, and
 * the server's message appears as a toast afterwards. The dialog closes only when the server
 * answers with code 200; on any failure it stays open for a retry.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePasswordDialog extends Dialog {

    public Activity activity;

    ChangePasswordDialog(Activity a) {
        super(a);
        activity = a;
    }

    /**
     * The new password is checked only if the old one passes, so at most one toast appears.
     */
    private boolean validateFields(String oldp, String newp) {
        boolean valid;
        if ((valid = checkNotEmpty(oldp, "قدیمی"))) valid = checkNotEmpty(newp, "جدید");
        return valid;
    }

    private boolean checkNotEmpty(String p, String type) {
        // Spaces are removed first, so an entry of only spaces counts as empty; tabs and other
        // whitespace are not removed.
        if (p.replace(" ", "").equals("")) {
            Toast.makeText(activity, "لطفا رمز " + type + " خود را وارد کنید" , Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_changepassword);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        double pert = 0.9;
        int width = (int) (displayMetrics.widthPixels * pert);
        // Height is used only for the landscape test below.
        int height = (int) (displayMetrics.heightPixels * pert);
        // In landscape the width drops to 55% of the screen. For 2340x1080, 2106 > 972, so the
        // width becomes 1287.
        if (width > height) {
            width = (int) (displayMetrics.widthPixels * 0.55);
        }
        // The window can be null, so the layout is set only when one exists.
        if (getWindow() != null)
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.tv_negetive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        final EditText oldPassInput = findViewById(R.id.et_oldpass);
        final EditText newPassInput = findViewById(R.id.et_newpass);
        findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops when offline, before any field check.
                if (!NetworkUtils.ensureConnected(activity)) return;
                String oldp = oldPassInput.getText().toString();
                String newp = newPassInput.getText().toString();
                if (!validateFields(oldp, newp)) return;
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it on
                // AsyncTask's default serial executor.
                new ChangePasswordTask(oldp, newp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private class ChangePasswordTask extends AsyncTask<String, Integer, String> {

        /**
         * Starts true and is only ever cleared, by a non-200 code or by any exception.
         */
        boolean succeeded = true;
        String currentPassword;
        String newPassword;
        /**
         * Server text for the toast; it stays null if the request fails before the message is
         * read.
         */
        String message;

        /**
         * Created in onPreExecute and dismissed in showResult on both outcomes.
         */
        ProgressDialog progress;

        ChangePasswordTask(String current, String newp) {
            currentPassword = current;
            newPassword = newp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(activity);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("لطفا صبر کنید ...");
            progress.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the spinner while the request is running.
            progress.setCancelable(false);
            progress.show();
        }

        protected String sendRequest(String... arg0) {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("current_password", currentPassword);
                data.put("new_password", newPassword);
                data.put("refresh_token", UserSession.getRefreshToken(activity));
                JSONObject response = HttpHelper.postWithParams(
                        "https://api.recipe-service.example/v1/user/change-pass",
                        data, activity);
                // A null response or a missing "code" or "message" key throws, and the catch below
                // treats that as failure.
                String responseCode = response.getInt("code") + "";
                message = response.getString("message");
                if (!responseCode.equals("200")) succeeded = false;
            } catch (Exception e) {
                Logger.logSilently(e);
                succeeded = false;
            }
            return null;
        }

        protected void showResult(String result){
            super.onPostExecute(result);

            // closing progress dialog
            if (succeeded) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                progress.dismiss();
                dismiss();
            } else {
                // Falls back to a generic message when the server sent none.
                if(message==null) message="مشکلی پیش آمده است.";
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                // Only the spinner is dismissed, so the dialog stays open for another attempt.
                progress.dismiss();
            }
        }


        @Override
        protected String doInBackground(String... arg0) {
            // Runs on a background thread, so the network call stays off the main thread.
            return sendRequest(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, where the toasts and dismissals have to happen.
            showResult(result);
        }

    }

}
