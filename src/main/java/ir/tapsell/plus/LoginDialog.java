/*
 * Shows a login dialog that takes a password plus either a phone number with country code or an
 * email, validates them and posts them off the UI thread. The tabs set loginMode, which both
 * validateInput and LoginTask read to choose fields and endpoint. On success the returned tokens
 * and profile are stored and the listener is told before the dialog closes. On failure the
 * server's message, or a default one, is shown and the login button returns. onCreate must run
 * first, since it binds the views every handler uses.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.MyFirebaseMessagingService;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.zendatia.papillon.papillonchef.util.SyncFollowings;

import java.util.HashMap;

import org.json.JSONObject;
import ir.zendatia.papillon.papillonchef.util2.OnCountryCodeChosen;

public class LoginDialog extends Dialog {

    /**
     * May be null; onPostExecute checks it before calling onLoggedIn.
     */
    private final OnLoginListener listener;
    private final Activity activity;
    /**
     * Starts in phone mode, so validation and the request use the phone fields until the email tab
     * is tapped.
     */
    private int loginMode = 1; //1 = phone, 2 = email.
    private EditText emailEditText, passwordEditText, phoneEditText;
    private TextView errorMessageTextView, loginButton, countryCodeEditText;
    /**
     * Default code and label until setCountry replaces both from the picker; in phone mode the
     * code is sent as a decimal string.
     */
    private int countryCode = 98;
    private String countryName = "IR +98";
    private LinearLayout loadingLayout;

    public LoginDialog(Activity activity, OnLoginListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Checks fields for the current mode in order and writes the first problem into the error
     * view, returning false at that point. Spaces are stripped before each emptiness test, so a
     * field holding only spaces counts as empty. The email format check uses the unstripped text.
     * The password is checked last in both modes.
     */
    private boolean validateInput() {
        if (loginMode == 1) {
            if (phoneEditText.getText().toString().replace(" ", "").equals("")) {
                errorMessageTextView.setText("لطفا شماره موبایل خود را وارد کنید");
                return false;
            }
        } else {
            if (emailEditText.getText().toString().replace(" ", "").equals("")) {
                errorMessageTextView.setText("لطفا ایمیل خود را وارد کنید");
                return false;
            }
            if (!UserSession.isValidEmail(emailEditText.getText().toString())) {
                errorMessageTextView.setText("ایمیل نامعتبر است");
                return false;
            }
        }
        if (passwordEditText.getText().toString().replace(" ", "").equals("")) {
            errorMessageTextView.setText("لطفا رمز عبور خود را وارد کنید");
            return false;
        }
        return true;
    }

    /**
     * Phone corresponds to flipper child 0 and email to child 1. Each tab acts only when its page
     * is not already shown, so repeated taps don't re-animate or flip back. Acting sets loginMode,
     * slides the flipper and swaps the white and grey colors so the active tab stands out.
     */
    private void setupTabs() {
        final TextView phoneTab = findViewById(R.id.type_phone);
        final TextView emailTab = findViewById(R.id.type_email);
        final ViewFlipper flipper = findViewById(R.id.flipper_phone_mail);

        phoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flipper.getDisplayedChild() != 0) {
                    loginMode = 1;
                    flipper.setInAnimation(activity, R.anim.slide_in_right);
                    flipper.setOutAnimation(activity, R.anim.slide_out_left);
                    flipper.showNext();

                    phoneTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    phoneTab.setTextColor(Color.parseColor("#414042"));

                    emailTab.setBackgroundColor(Color.parseColor("#f1f2f2"));
                    emailTab.setTextColor(Color.parseColor("#a7a9ac"));
                }
            }
        });

        emailTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flipper.getDisplayedChild() != 1) {
                    loginMode = 2;
                    flipper.setInAnimation(activity, R.anim.slide_in_left);
                    flipper.setOutAnimation(activity, R.anim.slide_out_right);
                    flipper.showPrevious();

                    emailTab.setBackgroundColor(Color.parseColor("#ffffff"));
                    emailTab.setTextColor(Color.parseColor("#414042"));

                    phoneTab.setBackgroundColor(Color.parseColor("#f1f2f2"));
                    phoneTab.setTextColor(Color.parseColor("#a7a9ac"));
                }
            }
        });
    }

    /**
     * Looks up views from the layout set in onCreate; it must run after setContentView, or
     * findViewById returns null and the listeners below fail.
     */
    private void setupViews() {
        setupTabs();
        errorMessageTextView = findViewById(R.id.login_tv_error);
        emailEditText = findViewById(R.id.login_et_email);
        passwordEditText = findViewById(R.id.login_et_password);

        countryCodeEditText = findViewById(R.id.tv_country_code);
        phoneEditText = findViewById(R.id.login_et_phone);

        loginButton = findViewById(R.id.lr_tv_log);
        TextView forgotPassword = findViewById(R.id.l_tv_lostpass);

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password dialog is shown only when it has a window, but this dialog
                // is dismissed either way.
                Dialog d = new ForgotPasswordDialog(activity);
                if (d.getWindow() != null) {
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.show();
                }
                LoginDialog.this.dismiss();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request starts only when ensureConnected returns true and validation passes;
                // the old error text is cleared first. THREAD_POOL_EXECUTOR lets it run in
                // parallel instead of queuing behind other AsyncTasks on the default serial
                // executor.
                if (NetworkUtils.ensureConnected(activity)) {
                    if (validateInput()) {
                        errorMessageTextView.setText("");
                        new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        countryCodeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's result map must hold "code" as a numeric string and
                // "short_name_code" as the label. A failed cast or parse is logged silently and
                // the previous country is kept.
                Dialog d = new CountryCodeDialog(activity, true);
                if (d.getWindow() != null) {
                    ((CountryCodeDialog) d).setListener(new OnCountryCodeChosen() {
                        @Override
                        public void onChoose(HashMap data) {
                            try {
                                setCountry(
                                        Integer.parseInt((String) data.get("code")),
                                        (String) data.get("short_name_code")
                                );
                            } catch (Exception e) {
                                Logger.logSilently(e);
                            }
                        }
                    });
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.show();
                }
            }
        });
    }

    /**
     * Updates the stored code used by the next phone login and shows the chosen label on the
     * country view.
     */
    void setCountry(int countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.countryCodeEditText.setText(countryName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_l);

        // Example: a 1080x1920 screen gives 972x1728; the width is not larger, so the dialog is
        // 972 wide. A 1920x1080 screen gives 1728 > 972, counts as a tablet and gets 1056 (55%).
        // The height is computed only for this comparison; the window itself wraps its content.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dialogWidth = (int) (width * 0.9);
        int dialogHeight = (int) (height * 0.9);
        boolean isTablet = dialogWidth > dialogHeight;
        if (isTablet)
            dialogWidth = (int) (width * 0.55);
        if (getWindow() != null)
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Bound here because LoginTask toggles its visibility in onPreExecute and onPostExecute.
        loadingLayout = findViewById(R.id.ll_loading);
        setupViews();
    }

    /**
     * Field values are captured in onPreExecute on the UI thread so doInBackground never reads
     * views. isSuccess starts true and every failure path clears it. message keeps the server's
     * text for the toast or the error view.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {

        String message;
        String password, phone, email, countryCode;
        boolean isSuccess = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loginButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            password = passwordEditText.getText().toString();
            // The task's own countryCode field shadows the dialog's, so the outer int is read
            // through LoginDialog.this and stored as a string.
            if (loginMode == 1) {
                phone = phoneEditText.getText().toString();
                countryCode = LoginDialog.this.countryCode + "";
            } else
                email = emailEditText.getText().toString();


        }

        @Override
        protected String doInBackground(String... f_url) {
            // Builds the form parameters for the chosen mode, adds device info and posts them.
            // Only a "code" of 200 counts as success. A missing required key, such as "hid" or
            // "access_token", throws a JSONException, which the catch below turns into failure. A
            // null username becomes an empty string, while a null email or mobile stays null.
            try {
                String url;
                HashMap<String, String> params = new HashMap<>();
                params.put("pass", password);

                if (loginMode == 1) {
                    url = "https://api.recipebook.example/v1/auth/login-with-mobile";
                    params.put("mobile", phone);
                    params.put("country_code", countryCode);
                }
                else {
                    url = "https://api.recipebook.example/v1/auth/login-with-email";
                    params.put("email", email);
                }
                AuthTokenManager.addDeviceInfo(params);
                JSONObject json = HttpHelper.postWithParams(url, params, activity);
                int success = json.getInt("code");
                message = json.getString("message");
                if (success == 200) {
                    String name = json.getString("name");
                    String username = json.isNull("username") ? "" : json.getString("username");
                    String email = json.isNull("email") ? null : json.getString("email");
                    String mobile = json.isNull("mobile") ? null : json.getString("mobile");
                    String hid = json.getString("hid");
                    String profile_pic = json.getString("pic_url");
                    String color = json.getString("color");
                    String aToken = json.getString("access_token");
                    String rToken = json.getString("refresh_token");

                    // A false return from saveLogin also counts as failure, even when the server
                    // returned 200.
                    if (!UserSession.saveLogin(activity, aToken, rToken, name, username, mobile, email, hid, profile_pic, color))
                        isSuccess = false;
                } else {
                    isSuccess = false;
                }
            } catch (Exception e) {
                Logger.logSilently(e);
                isSuccess = false;
            }
            // The result travels through the fields, not the return value, so null is always
            // returned.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // On success, following sync and profile refresh run only when online. The rest runs
            // regardless: the logging user id, RESULT_OK on the activity, the listener, resending
            // the saved messaging token, and closing with the server's message as a toast.
            if (isSuccess) {
                if (NetworkUtils.isOnline(activity)) {
                    new SyncFollowings(activity).start();
                    ProfileRefresher.refresh(activity);
                }
                Logger.setUserId(UserSession.getHid(activity));
                activity.setResult(Activity.RESULT_OK);
                if (listener != null)
                    listener.onLoggedIn();
                MyFirebaseMessagingService.resendSavedToken(activity);
                dismiss();
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            } else {
                // message stays null when an exception occurs before the response is parsed, so a
                // fixed fallback text is shown. The button comes back so the user can retry.
                if (message == null)
                    message = "مشکلی پیش آمده است.";
                loadingLayout.setVisibility(View.GONE);
                errorMessageTextView.setText(message);
                loginButton.setVisibility(View.VISIBLE);
            }
        }

    }
}
