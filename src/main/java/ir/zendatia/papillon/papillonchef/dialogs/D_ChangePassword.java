/*
 * Collects the current and new password and posts them to the server together with the user's hid
 * and token. The positive button checks the connection, then runs validateInputs, which stops at
 * the first blank field and names it in a toast. Only after that does it start a
 * ChangePasswordTask with the two strings. The task shows a blocking spinner, posts in the
 * background and handles the reply on the main thread. On success it toasts the server message and
 * closes both the spinner and this dialog; on failure it toasts the server's message or a fallback
 * and leaves the dialog open for another try.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.NetUtil;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.HashMap;

import org.json.JSONObject;

public class D_ChangePassword extends Dialog {
    Typeface typeface;

    public Activity activity;

    /**
     * Package-private, so only classes in this package can create it.
     */
    D_ChangePassword(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_changepassword);
        DisplayMetrics dps = activity.getResources().getDisplayMetrics();
        // Same sizing as the other dialogs: 90% of the screen width, or 55% when that is wider
        // than 90% of the height, as in landscape.
        int width = (int) (dps.widthPixels * 0.90);
        int height = (int) (dps.heightPixels * 0.90);
        if (width > height) {
            width = (int) (dps.widthPixels * 0.55);
        }
        if (getWindow() != null) {
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        typeface = AppUtils.getFontTypeFace(activity);
        TextView title = findViewById(R.id.tv_title);
        title.setTypeface(typeface);

        TextView yes = findViewById(R.id.tv_positive);
        yes.setTypeface(typeface);
        TextView no = findViewById(R.id.tv_negetive);
        no.setTypeface(typeface);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Final so that the anonymous click handler below can read both fields.
        final EditText oldPassInput = findViewById(R.id.et_oldpass);
        oldPassInput.setTypeface(typeface);

        final EditText newPassInput = findViewById(R.id.et_newpass);
        newPassInput.setTypeface(typeface);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetUtil.isConnected_ShowToast(activity)) {
                    // Both texts are read on the main thread and passed to the task's constructor,
                    // so the background work never touches the views.
                    String oldPass = oldPassInput.getText().toString();
                    String newPass = newPassInput.getText().toString();
                    if (validateInputs(oldPass, newPass)) {
                        new ChangePasswordTask(oldPass, newPass).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

    }

    /**
     * The && stops at the first failure, so only one toast appears; old "  " and new "" give a
     * single toast naming the old password.
     */
    private boolean validateInputs(String oldPass, String newPass) {
        return checkNotEmpty(oldPass, "قدیمی") && checkNotEmpty(newPass, "جدید");
    }

    private boolean checkNotEmpty(String value, String fieldName) {
        // Only space characters are removed, so a value made only of spaces counts as blank; the
        // toast text is a fixed sentence with fieldName inserted.
        if (value.replace(" ", "").equals("")) {
            Toast.makeText(activity, "لطفا رمز " + fieldName + " خود را وارد کنید", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Declared as an inner class so it can use activity and close the dialog through dismiss().
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        boolean success = true;
        String oldPass;
        String newPass;
        String message;

        /**
         * Receives strings that validateInputs has already checked as not blank.
         */
        ChangePasswordTask(String oldPass, String newPass) {
            super();
            this.oldPass = oldPass;
            this.newPass = newPass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("لطفا صبر کنید ...");
            progressDialog.setIndeterminate(true);
            // The non-cancelable spinner blocks further taps until showResult closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            return requestChange(args);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        protected String requestChange(String... args) {
            try {
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("hid", UserFunction.getUserHID(activity));
                postParams.put("token", UserFunction.getUserToken(activity));
                postParams.put("pass", oldPass);
                // The server takes the current password as "pass" and the new one as "new-pass".
                postParams.put("new-pass", newPass);

                Logger.logTodo();
                String URL = "https://api.cookbook.example/310/user/change-pass/";
                JSONObject obj = JSONParser.post(URL, postParams, activity);

                // A reply without "success" or "message" throws, and the catch turns it into a
                // failure, with message possibly still null.
                int code = obj.getInt("success");
                message = obj.getString("message");

                if (code == 1) {
                    success = true;
                } else {
                    success = false;
                }

            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }

            // The return value is unused; showResult reads the success and message fields instead.
            return null;
        }

        protected void showResult(String s) {
            super.onPostExecute(s);

            if (success) {
                // On success the server's message is shown as it is, with no fallback, and then
                // both the spinner and the dialog close.
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

                progressDialog.dismiss();

                dismiss();

            } else {
                // On failure only the spinner closes, so the user can correct the fields and try
                // again; a missing server message gets a built-in fallback text.
                String msg = message;
                if (msg == null) {
                    msg = "مشکلی پیش آمده است.";
                }
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }
    }
}
