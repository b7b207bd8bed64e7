/*
 * A registration dialog that signs a user up either by mobile number or by email. It checks the
 * form locally, then posts to the auth API on AsyncTasks that run off the UI thread. onCreate
 * sizes the window and calls initViews, which wires the tabs, the country picker, the terms link
 * and the register button. The mobile path runs RegisterMobileTask, which stores hid and retryTime
 * in the dialog's fields, flips to the verification page and starts a resend countdown;
 * VerifyMobileTask and ResendCodeTask then reuse that hid. The email path runs RegisterEmailTask
 * alone and closes the dialog on success, while a successful mobile verification saves the session
 * and reports back through OnLoginListener.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.MyFirebaseMessagingService;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.zendatia.papillon.papillonchef.dialogs.D_Message;

import java.util.HashMap;

import org.json.JSONObject;
import ir.zendatia.papillon.papillonchef.util2.OnCountryCodeChosen;

public class RegisterDialog extends Dialog {
    private final Activity activity;
    private OnLoginListener callback;
    /**
     * Selects which branch validateForm and the register button take: 1 for mobile, 2 for email.
     * It starts at mobile and only the tab listeners change it.
     */
    private int registrationType = 1;
    /**
     * The running resend countdown, kept so a successful verification can cancel it; each
     * successful register or resend replaces it with a new timer.
     */
    private CountDownTimer retryTimer;
    /**
     * Countdown length in seconds before resend is re-enabled. It is 120 until a
     * register-with-mobile or resend response overwrites it with retry_time in the background
     * thread of those tasks; the countdown reads it afterwards in onPostExecute.
     */
    private int retryTime = 120;
    private String retryMessage;
    /**
     * Value returned by a successful mobile registration. VerifyMobileTask and ResendCodeTask send
     * it back, so they only have a value to send after RegisterMobileTask has succeeded.
     */
    private String hid;
    private TextView verifyErrorText;
    private EditText verifyCodeInput;
    private TextView checkCodeButton;
    private TextView resendButton;
    private TextView registerErrorText;
    private EditText emailInput;
    private EditText nameInput;
    private EditText passwordInput;
    private TextView registerButton;
    private EditText phoneInput;
    /**
     * Numeric dialling code sent as country_code, default 98 alongside the label "IR +98";
     * setCountry replaces both when the user picks from CountryCodeDialog.
     */
    private int countryCode = 98;
    private LinearLayout loadingLayout;
    private LinearLayout verifyLoadingLayout;
    private TextView countryCodeText;
    private String countryLabel = "IR +98";

    public RegisterDialog(Activity activity, OnLoginListener callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Checks the form in a fixed order and stops at the first problem, writing its message into
     * registerErrorText: the terms checkbox, the name, the password, then the phone (type 1) or
     * the email (type 2). Emptiness is tested after removing spaces, so "   " counts as empty, but
     * the email format check uses the raw text. For example, a checked box, name "A", password "x"
     * and an empty phone in mobile mode fails at the phone step.
     */
    private boolean validateForm() {
        CheckBox terms = findViewById(R.id.checkBox1);
        if (!terms.isChecked()) {
            registerErrorText.setText("قوانین پذیرفته نشده است");
            return false;
        }
        String namePlain = nameInput.getText().toString().replace(" ", "");
        if (namePlain.equals("")) {
            registerErrorText.setText("لطفا نام خود را وارد کنید");
            return false;
        }
        String passPlain = passwordInput.getText().toString().replace(" ", "");
        if (passPlain.equals("")) {
            registerErrorText.setText("لطفا رمز خود را وارد کنید");
            return false;
        }
        if (registrationType == 1) {
            String phonePlain = phoneInput.getText().toString().replace(" ", "");
            if (phonePlain.equals("")) {
                registerErrorText.setText("لطفا شماره موبایل خود را وارد کنید");
                return false;
            }
        } else {
            String emailPlain = emailInput.getText().toString().replace(" ", "");
            if (emailPlain.equals("")) {
                registerErrorText.setText("لطفا ایمیل خود را وارد کنید");
                return false;
            }
            boolean validEmail = UserSession.isValidEmail(emailInput.getText().toString());
            if (!validEmail) {
                registerErrorText.setText("لطفا ایمیل خود را صحیح وارد کنید");
                return false;
            }
        }
        return true;
    }

    /**
     * Turns remaining milliseconds into the resend button label with minutes and seconds, each
     * passed through NumberFormatter. For 95000 ms: secs 95, mins 1, rem 35, so the label carries
     * format(1) and format(35). Integer division drops any sub-second remainder.
     */
    private String formatResendTime(long millis) {
        long secs = millis / 1000;
        int mins = (int) (secs / 60);
        int rem = (int) (secs % 60);
        String minStr = NumberFormatter.format(mins);
        String secStr = NumberFormatter.format(rem);
        return "ارسال مجدد (" + minStr + ":" + secStr + ")";
    }

    /**
     * Wires the two tabs that switch the ViewFlipper between the mobile form (child 0) and the
     * email form (child 1). Each tap also sets registrationType and swaps the highlight colours of
     * the two tabs.
     */
    private void setupTypeTabs() {
        TextView txtPhone = findViewById(R.id.type_phone);
        TextView txtEmail = findViewById(R.id.type_email);
        ViewFlipper flipper = findViewById(R.id.flipper_phone_mail);

        txtPhone.setOnClickListener(v -> {
            // The mobile form is already showing, so returning here keeps the animation and
            // colours from running again. With two children, showNext from child 1 wraps to child
            // 0.
            if (flipper.getDisplayedChild() == 0) return;
            registrationType = 1;
            flipper.setInAnimation(activity, R.anim.slide_in_right);
            flipper.setOutAnimation(activity, R.anim.slide_out_left);
            flipper.showNext();
            txtPhone.setBackgroundColor(Color.parseColor("#ffffff"));
            txtPhone.setTextColor(Color.parseColor("#414042"));
            txtEmail.setBackgroundColor(Color.parseColor("#f1f2f2"));
            txtEmail.setTextColor(Color.parseColor("#a7a9ac"));
        });

        txtEmail.setOnClickListener(v -> {
            // showPrevious from child 0 wraps to child 1, the email form.
            if (flipper.getDisplayedChild() == 1) return;
            registrationType = 2;
            flipper.setInAnimation(activity, R.anim.slide_in_left);
            flipper.setOutAnimation(activity, R.anim.slide_out_right);
            flipper.showPrevious();
            txtEmail.setBackgroundColor(Color.parseColor("#ffffff"));
            txtEmail.setTextColor(Color.parseColor("#414042"));
            txtPhone.setBackgroundColor(Color.parseColor("#f1f2f2"));
            txtPhone.setTextColor(Color.parseColor("#a7a9ac"));
        });
    }

    /**
     * Binds the verification page views and the check button. A tap does nothing when offline,
     * shows an error when the code is empty after removing spaces, and otherwise starts
     * VerifyMobileTask.
     */
    private void setupVerifyViews() {
        verifyErrorText = findViewById(R.id.tv_verify_error);
        verifyCodeInput = findViewById(R.id.et_verify_code);
        checkCodeButton = findViewById(R.id.tv_check_code);
        resendButton = findViewById(R.id.tv_verify_retry);

        checkCodeButton.setOnClickListener(v -> {
            if (!NetworkUtils.isOnline(activity)) return;
            String codePlain = verifyCodeInput.getText().toString().replace(" ", "");
            if (codePlain.equals("")) {
                verifyErrorText.setText("لطفا کد فعال سازی را وارد نمایید");
            } else {
                new VerifyMobileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void initViews() {
        SharedPreferences prefs = PrefsProvider.getSharedPreferences_UI_Properties(activity);
        // Unless the stored int "s_sswe" equals 1 (the default is 0), the tab row is hidden, so
        // the user can't leave the first form and registrationType stays 1.
        int seswe = prefs.getInt("s_sswe", 0);
        if (seswe != 1) {
            findViewById(R.id.ll_flipper_buttons).setVisibility(View.GONE);
        }

        // These lookups need the layout set by setContentView, which is why onCreate calls
        // initViews only after setting the content.
        setupTypeTabs();
        registerErrorText = findViewById(R.id.reg_tv_error);
        TextView termsText = findViewById(R.id.reg_tv_rules);
        emailInput = findViewById(R.id.reg_et_email);
        nameInput = findViewById(R.id.reg_et_name);
        passwordInput = findViewById(R.id.reg_et_password);
        registerButton = findViewById(R.id.reg_tv_register);
        countryCodeText = findViewById(R.id.tv_country_code);
        phoneInput = findViewById(R.id.reg_et_phone);

        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The SPANNABLE buffer type lets getText be cast to Spannable below so a ClickableSpan can
        // be attached; LinkMovementMethod makes that span respond to taps.
        termsText.setText("قوانین را می پذیرم", TextView.BufferType.SPANNABLE);

        Spannable spans = (Spannable) termsText.getText();
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("http://web.app.example/pub/terms/android/")));
            }
        };
        // Only the first six characters of the label act as the link, which opens a web page
        // through an ACTION_VIEW intent.
        spans.setSpan(clickable, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        registerButton.setOnClickListener(v -> {
            // Hiding the login link first clears one left over from an earlier 742 response before
            // a new attempt.
            findViewById(R.id.reg_tv_login).setVisibility(View.GONE);
            // Returns without any message when NetworkUtils.isOnline reports offline.
            if (!NetworkUtils.isOnline(activity)) return;
            if (validateForm()) {
                registerErrorText.setText("");
                // Mobile registration first asks the user to confirm the number; email
                // registration posts straight away.
                if (registrationType == 1) {
                    showPhoneConfirm(phoneInput.getText().toString());
                } else {
                    new RegisterEmailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        countryCodeText.setOnClickListener(v -> {
            // The picker is shown only when it has a window. A chosen entry's "code" string is
            // parsed to an int; a parse or cast failure is logged and leaves the current country
            // unchanged.
            CountryCodeDialog dialog = new CountryCodeDialog(activity, false);
            if (dialog.getWindow() != null) {
                dialog.setListener(new OnCountryCodeChosen() {
                    @Override
                    public void onChoose(HashMap data) {
                        try {
                            setCountry(Integer.parseInt((String) data.get("code")),
                                    (String) data.get("short_name_code"));
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.show();
            }
        });

        setupVerifyViews();
    }

    /**
     * Asks the user to confirm the typed number. Only the positive button starts
     * RegisterMobileTask; the negative one just cancels the alert.
     */
    private void showPhoneConfirm(String phone) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        alert.setMessage("آیا شماره " + phone + " صحیح است؟");
        alert.setPositiveButton("بله", (dialog, which) ->
                new RegisterMobileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        alert.setNegativeButton("خیر", (dialog, which) -> dialog.cancel());
        alert.show();
    }

    private void finishWithResult() {
        // -1 is Activity.RESULT_OK, so the host activity sees a successful result; the callback
        // may be null and is then skipped.
        activity.setResult(-1);
        if (callback != null) callback.onLoggedIn();
    }

    /**
     * Updates both the numeric code later sent as country_code and the label shown on the country
     * button.
     */
    void setCountry(int code, String label) {
        countryCode = code;
        countryLabel = label;
        countryCodeText.setText(label);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.d_r);

        // Narrower dialog on landscape screens
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Width is 90% of screen width unless that exceeds 90% of screen height, in which case it
        // is 55% of width. For example, 1080x1920 keeps 972, while 1920x1080 gives 1728 > 972 and
        // so 1056.
        int dialogWidth = (int) (screenWidth * 0.9);
        if (dialogWidth > (int) (screenHeight * 0.9)) {
            dialogWidth = (int) (screenWidth * 0.55);
        }
        if (getWindow() != null) {
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Both loading layouts must be bound before any task runs, because every onPreExecute and
        // onPostExecute toggles one of them.
        loadingLayout = findViewById(R.id.ll_loading);
        verifyLoadingLayout = findViewById(R.id.ll_loading_verify);
        initViews();
    }

    /**
     * Posts name, email and password to register-with-email. Inputs are read in onPreExecute on
     * the UI thread and the request runs in doInBackground. Results come back through the success
     * and message fields rather than the return value, which is always null.
     */
    private class RegisterEmailTask extends AsyncTask<String, String, String> {
        String name;
        String email;
        String password;
        String message;
        boolean success = true;

        protected String registerInBackground(String... strings) {
            try {
                HashMap params = new HashMap();
                params.put("name", name);
                params.put("email", email);
                params.put("password", password);
                JSONObject json = HttpHelper.postWithParams("https://api.app.example/v1/auth/register-with-email", params, activity);
                int code = json.getInt("code");
                message = json.getString("message");
                // Any code other than 200 counts as failure; the server message is kept either way
                // and shown to the user.
                success = code == 200;
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected String doInBackground(String... strings) {
            return registerInBackground(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (success) {
                // On success the register dialog closes and the server message is shown in a
                // D_Message; this path has no verification step.
                dismiss();
                D_Message dialog = new D_Message(activity, message, "ثبت نام", false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.show();
                }
            } else {
                // message is still null when the request or JSON parsing threw before it was read,
                // so a generic fallback is shown; the register button hidden in onPreExecute is
                // restored.
                if (message == null) message = "مشکلی پیش آمده است.";
                registerButton.setVisibility(View.VISIBLE);
                registerErrorText.setText(message);
            }
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.GONE);
            name = nameInput.getText().toString();
            email = emailInput.getText().toString();
            password = passwordInput.getText().toString();
        }
    }

    /**
     * Requests a new verification code for the stored hid, country code and mobile, and restarts
     * the countdown with the retry_time returned.
     */
    private class ResendCodeTask extends AsyncTask<String, String, String> {
        boolean success = true;
        String mobile;
        /**
         * Shadows the dialog's int field of the same name; onPreExecute fills it with that field
         * as a string.
         */
        String countryCode;
        String message;

        protected String resendInBackground(String... strings) {
            try {
                HashMap params = new HashMap();
                params.put("hid", hid);
                params.put("country_code", countryCode);
                params.put("mobile", mobile);
                JSONObject json = HttpHelper.postWithParams("https://api.app.example/v1/auth/resend-code", params, activity);
                int code = json.getInt("code");
                message = json.getString("message");
                if (code == 200) {
                    // Overwrites the dialog-wide retryTime, which the countdown in onPostExecute
                    // then uses.
                    retryTime = json.getInt("retry_time");
                } else {
                    success = false;
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected String doInBackground(String... strings) {
            return resendInBackground(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (success) {
                retryMessage = message;
                // The button keeps no listener until the countdown finishes and onFinish
                // reattaches one, so it can't start a resend mid-countdown.
                resendButton.setOnClickListener(null);
                resendButton.setTextColor(Color.parseColor("#808080"));
                verifyErrorText.setText(retryMessage);
                // Converts retryTime from seconds to milliseconds and ticks once per second; with
                // 120 the label counts down from 120000 ms.
                retryTimer = new CountDownTimer(retryTime * 1000, 1000L) {
                    public void onTick(long remaining) {
                        try {
                            resendButton.setText(formatResendTime(remaining));
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    }

                    public void onFinish() {
                        try {
                            resendButton.setText("ارسال مجدد");
                            resendButton.setTextColor(Color.parseColor("#2980b9"));
                            resendButton.setOnClickListener(v ->
                                    new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    }
                }.start();
            } else {
                if (message == null) message = "مشکلی پیش آمده است.";
                // On failure the resend listener is reattached here, so the code can be requested
                // again.
                resendButton.setOnClickListener(v ->
                        new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                verifyErrorText.setVisibility(View.VISIBLE);
                verifyErrorText.setText(message);
                verifyErrorText.setTextColor(Color.parseColor("#ec5c4d"));
            }
            verifyLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            verifyLoadingLayout.setVisibility(View.VISIBLE);
            // Detaching the listener while the request runs keeps repeated taps from starting
            // another ResendCodeTask.
            resendButton.setOnClickListener(null);
            mobile = phoneInput.getText().toString();
            countryCode = "" + RegisterDialog.this.countryCode;
        }
    }

    /**
     * Sends hid and the typed code, plus device info, to verify-mobile. On a 200 response it
     * stores the tokens and profile fields through UserSession.saveLogin.
     */
    private class VerifyMobileTask extends AsyncTask<String, String, String> {
        boolean success = true;
        String message;
        String code;

        protected String verifyInBackground(String... strings) {
            try {
                HashMap params = new HashMap();
                params.put("hid", hid);
                params.put("code", code);
                AuthTokenManager.addDeviceInfo(params);
                JSONObject json = HttpHelper.postWithParams("https://api.app.example/v1/auth/verify-mobile", params, activity);
                int result = json.getInt("code");
                message = json.getString("message");
                if (result == 200) {
                    String name = json.getString("name");
                    String userHid = json.getString("hid");
                    String mobile = json.getString("mobile");
                    // The "color" value is passed in the photo position of saveLogin.
                    String photo = json.getString("color");
                    String accessToken = json.getString("access_token");
                    String refreshToken = json.getString("refresh_token");
                    boolean saved = UserSession.saveLogin(activity, accessToken, refreshToken, name, "",
                            mobile, null, userHid, "-1", photo);
                    // A failed save turns the whole verification into a failure with a generic
                    // message, even though the server accepted the code.
                    if (!saved) {
                        success = false;
                        message = "مشکلی پیش آمده است.";
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected String doInBackground(String... strings) {
            return verifyInBackground(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (success) {
                // Reports success to the host, stops the resend countdown so it no longer updates
                // the dismissed views, resends the saved messaging token, then closes this dialog
                // and shows the server message.
                finishWithResult();
                if (retryTimer != null) retryTimer.cancel();
                MyFirebaseMessagingService.resendSavedToken(activity);
                dismiss();
                D_Message dialog = new D_Message(activity, message, "ثبت نام", false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.show();
                }
            } else {
                // Restores the check button hidden in onPreExecute so the user can try another
                // code.
                if (message == null) message = "مشکلی پیش آمده است.";
                checkCodeButton.setVisibility(View.VISIBLE);
                verifyErrorText.setText(message);
                verifyErrorText.setTextColor(Color.parseColor("#ec5c4d"));
            }
            verifyLoadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checkCodeButton.setVisibility(View.GONE);
            verifyLoadingLayout.setVisibility(View.VISIBLE);
            code = verifyCodeInput.getText().toString();
        }
    }

    /**
     * Posts name, password, mobile and country code to register-with-mobile. On success it stores
     * hid and retryTime for the verification and resend tasks, flips to the verification page and
     * starts the countdown.
     */
    private class RegisterMobileTask extends AsyncTask<String, String, String> {
        boolean success = true;
        boolean needsLogin = false;
        String message;
        String name;
        String password;
        String mobile;
        String countryCode;

        protected String registerInBackground(String... strings) {
            try {
                HashMap params = new HashMap();
                params.put("name", name);
                params.put("password", password);
                params.put("mobile", mobile);
                params.put("country_code", countryCode);
                JSONObject json = HttpHelper.postWithParams("https://api.app.example/v1/auth/register-with-mobile", params, activity);
                int code = json.getInt("code");
                message = json.getString("message");
                if (code == 200) {
                    // These dialog fields are written from the background thread; the countdown
                    // and later tasks read them only after this task's onPostExecute has run.
                    hid = json.getString("hid");
                    retryTime = json.getInt("retry_time");
                } else {
                    success = false;
                    // 742: offer a login link instead
                    if (code == 742) needsLogin = true;
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected String doInBackground(String... strings) {
            return registerInBackground(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (success) {
                retryMessage = message;
                ViewFlipper flipper = findViewById(R.id.flipper_verify_mobile);
                resendButton.setOnClickListener(null);
                resendButton.setTextColor(Color.parseColor("#808080"));
                verifyErrorText.setText(retryMessage);
                // Same countdown as in ResendCodeTask: the resend button stays without a listener
                // until onFinish reattaches it.
                retryTimer = new CountDownTimer((long) (retryTime * 1000), 1000) {
                    public void onTick(long remaining) {
                        try {
                            resendButton.setText(formatResendTime(remaining));
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    }

                    public void onFinish() {
                        try {
                            resendButton.setText("ارسال مجدد");
                            resendButton.setTextColor(Color.parseColor("#2980b9"));
                            resendButton.setOnClickListener(v ->
                                    new ResendCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    }
                }.start();
                // The verification page is child 1 of this flipper; the check keeps showNext from
                // wrapping back to the form when it is already displayed.
                if (flipper.getDisplayedChild() != 1) {
                    flipper.setInAnimation(activity, R.anim.slide_in_right);
                    flipper.setOutAnimation(activity, R.anim.slide_out_left);
                    flipper.showNext();
                }
            } else {
                if (message == null) message = "مشکلی پیش آمده است.";
                registerButton.setVisibility(View.VISIBLE);
                registerErrorText.setText(message);
                // A login link appears only for that response code; tapping it opens LoginDialog
                // with the same callback and dismisses this dialog.
                if (needsLogin) {
                    findViewById(R.id.reg_tv_login).setVisibility(View.VISIBLE);
                    findViewById(R.id.reg_tv_login).setOnClickListener(v -> {
                        Dialog dialog = new LoginDialog(activity, callback);
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.show();
                        }
                        dismiss();
                    });
                }
            }
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.GONE);
            // Inputs are copied here on the UI thread, so doInBackground works from these copies
            // rather than reading the views.
            name = nameInput.getText().toString();
            password = passwordInput.getText().toString();
            mobile = phoneInput.getText().toString();
            countryCode = "" + RegisterDialog.this.countryCode;
        }
    }
}
