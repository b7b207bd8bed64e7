/*
 * Tells the user their account is not confirmed and offers three actions: change the contact
 * detail, send the confirmation again, or cancel. The usesMobile flag picks the path for both
 * actions. For a mobile number, change opens D_ChangeMobile and send again opens D_ConfirmMobile
 * from the stored number. For email, change opens D_ChangeProfile and send again starts
 * SendConfirmMailTask, which posts the user's hid and token in the background. That task then
 * either shows the server's message in a D_Message and closes this dialog, or toasts the failure
 * and leaves this dialog open.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.HashMap;

import org.json.JSONObject;

public class D_NotConfirmed extends Dialog {

    public Activity activity;
    private String message;
    private String title;
    private String changeText;
    private boolean showSendAgain;
    private boolean usesMobile;

    /**
     * usesMibile is stored as usesMobile and selects the mobile or email path. showSendAgain
     * decides whether the send-again view gets a listener at all.
     */
    public D_NotConfirmed(Activity a, String title, String message, String changeText, boolean usesMibile, boolean showSendAgain) {
        super(a);
        activity = a;
        this.title = title;
        this.message = message;
        this.changeText = changeText;
        this.usesMobile = usesMibile;
        this.showSendAgain = showSendAgain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.d_notconfirmed);

        //get the dimension and set the width
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenwidth = (int) ((int) dm.widthPixels * 0.9);
        int screenheight2 = (int) ((int) dm.heightPixels * 0.9);
        if (screenwidth > screenheight2) screenwidth = (int) (dm.widthPixels * .55);
        if (getWindow() != null)
            getWindow().setLayout(screenwidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        Typeface tf = AppUtils.getFontTypeFace(activity);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(tf);
        tvTitle.setText(title);
        TextView tvMsg = findViewById(R.id.tv_message);
        tvMsg.setTypeface(tf);
        tvMsg.setText(message);
        TextView tvSendAgain = findViewById(R.id.tv_sendagain);
        tvSendAgain.setTypeface(tf);
        TextView tvChange = findViewById(R.id.tv_change);
        tvChange.setTypeface(tf);
        tvChange.setText(changeText);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setTypeface(tf);

        tvCancel.setTypeface(tf);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In both branches, this dialog is dismissed even if the new dialog had no window
                // and was never shown.
                if (usesMobile) {
                    D_ChangeMobile dialog = new D_ChangeMobile(activity);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                    dismiss();
                } else {
                    D_ChangeProfile dialog = new D_ChangeProfile(activity, 4);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                    dismiss();
                }
            }
        });

        // When showSendAgain is false, the view's text is cleared and no listener is attached, so
        // tapping it does nothing.
        if (showSendAgain) {

            tvSendAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (usesMobile) {
                        // The stored value is rejected both when it is null and when it is the
                        // literal string "null".
                        if (UserFunction.getUserMobile(activity) != null && !UserFunction.getUserMobile(activity).equals("null")) {
                            String mobile = UserFunction.getUserMobile(activity);
                            // The stored value has the form code;number, so "98;9121234567" yields
                            // the number "9121234567". Without a ';', indexOf returns -1, so the
                            // whole string becomes the number.
                            String savedPhoneNumber = mobile.substring(mobile.indexOf(";") + 1);
                            int savedCountryCode;
                            try {
                                // With no ';' present, substring(0, -1) throws, and the country
                                // code falls back to 98; a non-numeric prefix falls back the same
                                // way.
                                savedCountryCode = Integer.parseInt(mobile.substring(0, mobile.indexOf(";")));
                            } catch (Exception ex) {
                                Logger.logSilently(ex);
                                savedCountryCode = 98;
                            }

                            D_ConfirmMobile d2 = new D_ConfirmMobile(activity, true, savedCountryCode, savedPhoneNumber, "");
                            if (d2.getWindow() != null) {
                                d2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                d2.show();
                            }
                            dismiss();
                        } else {
                            Alerts.show(activity, "شماره ای در دستگاه شما ثبت نشده است");
                        }
                    } else { // email

                        // Running on the thread pool executor keeps this request from queuing
                        // behind other AsyncTasks on the default serial executor.
                        new SendConfirmMailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });

        } else {
            tvSendAgain.setText("");
        }
    }


    /**
     * onPreExecute shows a blocking spinner on the UI thread, doInBackground performs the request
     * and sets success and message, and onPostExecute hands over to showResult, which always
     * dismisses the spinner.
     */
    private class SendConfirmMailTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Starts true and is cleared either by a server success value other than 1 or by any
         * exception during the request.
         */
        boolean success = true;
        /**
         * This field shadows the dialog's own message field, so server text never overwrites the
         * message shown in the dialog.
         */
        String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(activity);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("لطفا صبر کنید ...");
            pd.setIndeterminate(true);
            // The spinner cannot be cancelled, so it stays up until showResult dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        protected String doInBackground(String... args) {

            try {

                // Building Parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("hid", UserFunction.getUserHID(activity));
                params.put("token", UserFunction.getUserToken(activity));

                Logger.logTodo();
                String url = "https://api.recipes.example/310/user/send-confirm-mail-again/";

                // Any failure here or below, including a null response that makes getInt throw, is
                // caught and turns into success = false.
                JSONObject json = JSONParser.post(url, params, activity);

                int success2 = json.getInt("success");
                // message is read before the success check, so a failure response's own text is
                // what gets toasted.
                message = json.getString("message");
                if (success2 != 1) { // Failure
                    success = false;
                }

            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }
            return null;
        }

        /**
         * Runs on the UI thread because onPostExecute calls it, which is why it can touch views
         * and dialogs.
         */
        protected void showResult(String file_url) {
            super.onPostExecute(file_url);
            if (success) {
                // Creating or showing the message dialog is guarded, so a failure there is logged
                // and both dismiss calls still run.
                try {
                    D_Message dialog = new D_Message(activity, message, "تایید ایمیل", false);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                } catch (Exception ex) {
                    Logger.logSilently(ex);
                }
                pd.dismiss();
                // This dialog closes only on success; after a failure it stays open so the user
                // can tap send again.
                dismiss();
            } else {
                // message is still null if the exception came before the response was parsed, so a
                // fixed fallback text is toasted instead.
                if (message == null) {
                    message = "مشکلی پیش آمده است.";
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            showResult(file_url);
        }

    }
}
