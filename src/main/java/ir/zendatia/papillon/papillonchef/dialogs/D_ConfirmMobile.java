/*
 * Shows a dialog where the user enters a verification code for a new mobile number, sends it to
 * the server and, between tries, holds back a resend button behind a countdown. onCreate sizes the
 * window and calls initViews, which binds the views and the check button. It then either fires
 * ResendCodeTask at once (autoResend) or shows the caller's message and starts the countdown
 * itself. When a countdown finishes, retryButton gets a listener that launches ResendCodeTask. A
 * successful resend starts a fresh countdown using the server's retry time. VerifyCodeTask posts
 * the code with the stored hid and token, saves the returned mobile on success and dismisses the
 * dialog.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.NetUtil;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.HashMap;

import org.json.JSONObject;

public class D_ConfirmMobile extends Dialog {
    private Activity activity;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds before a resend is allowed. It starts at 120, and each
     * successful ResendCodeTask replaces it with the server's retry_time, so later countdowns use
     * the server value.
     */
    private int retryTime = 120;
    /**
     * When true, onCreate requests a new code immediately instead of showing message and starting
     * the countdown itself.
     */
    private boolean autoResend;
    private int countryCode;
    private String mobile;
    /**
     * Shown in errorText when the dialog opens without autoResend. Both nested tasks declare their
     * own message field, which hides this one inside them.
     */
    private String message;

    private EditText codeInput;

    private LinearLayout loadingLayout;
    private TextView errorText;
    private TextView checkButton;
    private TextView retryButton;

    /**
     * Package-private, so only classes in this package can create the dialog. The arguments are
     * only stored here and are first used in onCreate.
     */
    D_ConfirmMobile(Activity a, boolean autoResend, int countryCode, String mobile, String message) {
        super(a);
        this.activity = a;
        this.autoResend = autoResend;
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_confirm_mobile);
        // width of dialog
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Uses 90% of the screen width, or 55% when the scaled width exceeds the scaled height.
        // For example, 1920x1080 gives 1728 > 972, so the width becomes 1056. A 1080x1920 screen
        // keeps 972.
        int dialogWidth = (int) (metrics.widthPixels * 0.9);
        int dialogHeight = (int) (metrics.heightPixels * 0.9);
        if (dialogWidth > dialogHeight) {
            dialogWidth = (int) (metrics.widthPixels * 0.55);
        }
        if (getWindow() != null) {
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        loadingLayout = findViewById(R.id.ll_loading_verify);
        // Must run before the branch below, because both branches use retryButton and errorText,
        // which are looked up in initViews.
        initViews();
        if (autoResend) {
            // On this path no countdown is started here; ResendCodeTask.onPostExecute starts it
            // only if the resend succeeds.
            new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Retry is disabled and greyed out until the timer ends. With the default retryTime of
            // 120, the countdown lasts 120000 ms and ticks once per second.
            retryButton.setOnClickListener(null);
            retryButton.setTextColor(Color.parseColor("#808080"));
            errorText.setText(message);
            countDownTimer = new CountDownTimer(retryTime * 1000, 1000) {
                public void onTick(long remaining) {
                    try {
                        retryButton.setText(formatRemaining(remaining));

                    } catch (Exception ex) {
                        Logger.logSilently(ex);
                    }
                }

                // When time is up, retry is re-enabled in blue. Each click starts a new
                // ResendCodeTask, whose onPreExecute removes this listener again.
                public void onFinish() {
                    try {
                        retryButton.setText("ارسال مجدد");
                        retryButton.setTextColor(Color.parseColor("#2980b9"));
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }
                }
            }.start();
        }
    }

    private void initViews() {
        Typeface typeface = AppUtils.getFontTypeFace(activity);
        errorText = findViewById(R.id.tv_verify_error);
        codeInput = findViewById(R.id.et_verify_code);
        checkButton = findViewById(R.id.tv_check_code);
        retryButton = findViewById(R.id.tv_verify_retry);
        errorText.setTypeface(typeface);
        codeInput.setTypeface(typeface);
        checkButton.setTypeface(typeface);
        retryButton.setTypeface(typeface);
        // send button, onclick
        checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // When offline, the click does nothing beyond what NetUtil shows.
                if (NetUtil.isConnected_ShowToast(activity)) {
                    // Spaces are removed only for this emptiness check, so an input made only of
                    // spaces is treated as empty. VerifyCodeTask reads the field again in its own
                    // onPreExecute.
                    String code = codeInput.getText().toString().replace(" ", "");
                    if (code.equals("")) {
                        errorText.setText("لطفا کد فعال سازی را وارد نمایید");
                    } else {
                        new VerifyCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
    }

    /**
     * Splits the remaining milliseconds into minutes and seconds for the retry label. For example,
     * 125000 ms gives 125 s, which becomes mins 2 and seconds 5. Each part is passed through
     * NumberFormatter before being joined with a colon.
     */
    private String formatRemaining(long milis) {
        long seconds = milis / 1000;
        long mins = seconds / 60;
        seconds %= 60;
        return "ارسال مجدد (" + NumberFormatter.format((int) mins) + ":" + NumberFormatter.format((int) seconds) + ")";
    }

    /**
     * Runs on the thread pool. The UI thread handles the check button, the loading view and the
     * result; the pool thread only makes the network call.
     */
    private class VerifyCodeTask extends android.os.AsyncTask<String, Void, String> {
        /**
         * Starts true and is set false on any failure. onPostExecute reads it to choose between
         * dismissing the dialog and showing the error.
         */
        boolean success = true;
        String message;
        String code;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checkButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // The code is read here on the UI thread because doInBackground runs on a pool thread
            // and must not touch views.
            code = codeInput.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("hid", UserFunction.getUserHID(activity));
                params.put("token", UserFunction.getUserToken(activity));
                params.put("code", code);
                JSONObject json;
                json = JSONParser.post("https://api.cookbook.example/310/user/verify-change-mobile", params, activity);
                // This local variable hides the field of the same name, which is why the field is
                // set through this.success below.
                int success = json.getInt("success");
                message = json.getString("message");
                if (success != 1) {
                    this.success = false;
                } else {
                    String newMobile = json.getString("mobile");
                    UserFunction.setUserMobile(activity, newMobile);
                }
            } catch (Exception e) {
                // Any failure, such as a missing key or a failed request, ends here. message stays
                // null if it had not been read yet, and onPostExecute then uses its fixed fallback
                // text.
                Logger.logSilently(e);
                this.success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (success) {
                // The countdown may still be running. Cancelling it stops its callbacks from
                // updating the dismissed dialog's retry button.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                dismiss();
                // Shown on the activity after the dialog is dismissed, using the server's message.
                Alerts.show(activity, message);
            } else {
                if (message == null) {
                    message = "مشکلی پیش آمده است.";
                }
                checkButton.setVisibility(View.VISIBLE);
                errorText.setText(message);
                errorText.setTextColor(Color.parseColor("#ec5c4d"));
            }
            // The loading view is hidden on both outcomes. On failure the check button reappears
            // so the user can try again.
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a new code for the stored mobile and country code. On success it starts a countdown
     * of the server's retry time. On failure it re-enables retry at once.
     */
    private class ResendCodeTask extends android.os.AsyncTask<String, Void, String> {
        boolean success = true;
        String message;
        String mobile;
        String countryCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            // Clearing the listener stops further taps from starting a second resend while this
            // one is running.
            retryButton.setOnClickListener(null);
            mobile = D_ConfirmMobile.this.mobile;
            // Outer values are copied on the UI thread, and the integer country code is turned
            // into a string for the request map.
            countryCode = D_ConfirmMobile.this.countryCode + "";
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("country_code", countryCode);
                params.put("hid", UserFunction.getUserHID(activity));
                params.put("token", UserFunction.getUserToken(activity));
                JSONObject json;
                json = JSONParser.post("https://api.cookbook.example/310/user/resend-change-code", params, activity);
                int success = json.getInt("success");
                message = json.getString("message");
                if (success != 1) {
                    this.success = false;
                } else {
                    // Written on the pool thread and read in onPostExecute on the UI thread. For
                    // example, a retry_time of 60 gives a 60000 ms countdown.
                    retryTime = json.getInt("retry_time");
                }
            } catch (Exception e) {
                Logger.logSilently(e);
                this.success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (success) {
                retryButton.setOnClickListener(null);
                retryButton.setTextColor(Color.parseColor("#808080"));
                errorText.setText(message);
                // A new timer replaces the reference. The previous timer has already finished,
                // because retry is only clickable after onFinish or after a failed resend.
                countDownTimer = new CountDownTimer(retryTime * 1000, 1000) {
                    public void onTick(long remaining) {
                        try {
                            retryButton.setText(formatRemaining(remaining));

                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    }

                    public void onFinish() {
                        try {
                            retryButton.setText("ارسال مجدد");
                            retryButton.setTextColor(Color.parseColor("#2980b9"));
                            retryButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    }
                }.start();
            } else {
                if (message == null) {
                    message = "مشکلی پیش آمده است.";
                }
                // On failure there is no countdown, so retry is clickable again straight away.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                // errorText is made visible explicitly before showing the message in red.
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(message);
                errorText.setTextColor(Color.parseColor("#ec5c4d"));
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
