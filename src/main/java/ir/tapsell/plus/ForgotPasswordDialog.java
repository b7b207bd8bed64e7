/*
 * Dialog that requests a password reset by mobile number or by email. onCreate sizes the window
 * and calls initViews, which wires the phone/email tabs, the cancel and submit buttons and the
 * country picker. resetType is kept in step with the ViewFlipper by the tab listeners, and it
 * decides both which input validateInput checks and which endpoint ResetPasswordTask posts to. The
 * task captures input in onPreExecute, posts it in doInBackground, and in onPostExecute either
 * shows the server message as a finished state or brings the submit button back.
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
import android.widget.ViewFlipper;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.HashMap;

import org.json.JSONObject;
import ir.zendatia.papillon.papillonchef.util2.OnCountryCodeChosen;

public class ForgotPasswordDialog extends Dialog{

    /**
     * 1 selects mobile reset and 2 selects email; it starts at 1 and only the tab listeners in
     * setupTypeToggle change it.
     */
    private int resetType = 1;
    private final Activity activity;

    private EditText emailInput;
    private EditText phoneInput;
    LinearLayout loadingLayout;
    private TextView countryCodeView;
    /**
     * Numeric dialing code sent as country_code; setCountry replaces it together with the label in
     * countryCodeView.
     */
    private int countryCode = 98;
    private String countryShortName = "IR +98";


    public ForgotPasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }
    /**
     * Checks only the active input and shows the first problem in the shared lp_eps view, hiding
     * that view again when input passes. Phone text must be non-empty once spaces are removed, so
     * "  " fails. Email must be non-empty after the same stripping and must also pass
     * UserSession.isValidEmail.
     */
    private boolean validateInput() {
        TextView errorTextView = findViewById(R.id.lp_eps);
        if(resetType == 1){
            String phone = phoneInput.getText().toString().replace(" ", "");
            if(phone.equals("")){
                errorTextView.setText("لطفا شماره موبایل خود را وارد کنید");
                errorTextView.setVisibility(View.VISIBLE);
                return false;
            }
        }else{
            String email = emailInput.getText().toString();
            if(email.replace(" ", "").equals("")) {
                errorTextView.setText("لطفا ایمیل خود را وارد کنید");
                errorTextView.setVisibility(View.VISIBLE);
                return false;
            }else if(!UserSession.isValidEmail(email)) {
                errorTextView.setText("ایمیل نامعتبر");
                errorTextView.setVisibility(View.VISIBLE);
                return false;
            }
        }
        errorTextView.setVisibility(View.GONE);
        return true;
    }
    /**
     * Each tab acts only when the flipper shows the other child, so tapping the active tab does
     * nothing. With two children, showNext from child 1 wraps to child 0 and showPrevious from
     * child 0 wraps to child 1. The phone tab therefore shows child 0 and the email tab child 1,
     * matching resetType 1 and 2. The active tab turns white and the other is dimmed.
     */
    private void setupTypeToggle() {
        final TextView typePhoneView = findViewById(R.id.type_phone);
        final TextView typeMailView = findViewById(R.id.type_email);
        final ViewFlipper flipper = findViewById(R.id.flipper_phone_mail);
        typePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flipper.getDisplayedChild() != 0) {
                    resetType = 1;
                    flipper.setInAnimation(activity, R.anim.slide_in_right);
                    flipper.setOutAnimation(activity, R.anim.slide_out_left);
                    flipper.showNext();
                    typePhoneView.setBackgroundColor(Color.parseColor("#ffffff"));
                    typePhoneView.setTextColor(Color.parseColor("#414042"));
                    typeMailView.setBackgroundColor(Color.parseColor("#f1f2f2"));
                    typeMailView.setTextColor(Color.parseColor("#a7a9ac"));
                }
            }
        });

        typeMailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flipper.getDisplayedChild() != 1) {
                    resetType = 2;
                    flipper.setInAnimation(activity, R.anim.slide_in_left);
                    flipper.setOutAnimation(activity, R.anim.slide_out_right);
                    flipper.showPrevious();
                    typeMailView.setBackgroundColor(Color.parseColor("#ffffff"));
                    typeMailView.setTextColor(Color.parseColor("#414042"));
                    typePhoneView.setBackgroundColor(Color.parseColor("#f1f2f2"));
                    typePhoneView.setTextColor(Color.parseColor("#a7a9ac"));
                }
            }
        });
    }

    private void initViews() {
        setupTypeToggle();
        emailInput = findViewById(R.id.lp_email);
        phoneInput =findViewById(R.id.lp_phone);
        TextView cancel = findViewById(R.id.lp_cancel);
        TextView forgotPass = findViewById(R.id.lp_lostpass);
        final TextView errorTextView =findViewById(R.id.lp_eps);
        countryCodeView = findViewById(R.id.tv_country_code);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task starts only if ensureConnected returns true and validation passes. The
                // thread-pool executor runs it outside AsyncTask's default serial queue.
                if(NetworkUtils.ensureConnected(activity)){
                    if(validateInput()){
                        errorTextView.setText("");
                        new ResetPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CountryCodeDialog dialog = new CountryCodeDialog(activity, false);
                Window window = dialog.getWindow();
                // The chooser gets its listener and is shown only when it has a window, so a null
                // window means no picker appears.
                if (window != null) {
                    dialog.setListener(new OnCountryCodeChosen() {
                        @Override
                        public void onChoose(HashMap map) {
                            try {
                                // The map carries code as a string. A missing or non-numeric value
                                // throws, is logged, and leaves the previous country in place.
                                int code = Integer.parseInt((String) map.get("code"));
                                String shortName = (String) map.get("short_name_code");
                                setCountry(code, shortName);
                            }catch(Exception e){
                                Logger.logSilently(e);
                            }
                        }
                    });
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });
    }

    void setCountry(int countryCode, String shortName){
        this.countryCode = countryCode;
        this.countryShortName = shortName;
        countryCodeView.setText(shortName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_lp);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width is 90% of the screen, but drops to 55% when that exceeds 90% of the height. For
        // example, at 2340x1080 the check is 2106 > 972, so width becomes 1287; at 1080x2340 it
        // stays 972.
        int dialogWidth = (int)(dm.widthPixels * 0.90);
        int dialogHeight = (int)(dm.heightPixels * 0.90);
        if (dialogWidth > dialogHeight)dialogWidth = (int)(dm.widthPixels * 0.55);

        if(getWindow() != null){
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        loadingLayout = findViewById(R.id.ll_loading);
        // Must run after setContentView, because every view lookup depends on the inflated layout.
        initViews();
    }
    private class ResetPasswordTask extends AsyncTask<String, Void, String> {
        /**
         * Starts true and is cleared on a non-200 code or on any exception, including a missing
         * code or message key.
         */
        boolean success = true;
        String message;
        String mobile;
        String countryCode;

        @Override
        protected String doInBackground(String...params) {
            try {
                String requestUrl = "https://api.cookbook.example/v1/auth/reset-password-with-mobile";
                HashMap<String, String> postParams = new HashMap<>();
                if(resetType == 1){
                    postParams.put("mobile", mobile);
                    postParams.put("country_code", countryCode);
                }else{
                    requestUrl = "https://api.cookbook.example/v1/auth/reset-password-with-email";
                    postParams.put("email", email);
                }
                JSONObject jo = HttpHelper.postWithParams(requestUrl, postParams, activity);
                // If code is present but message is absent, getString throws before message is
                // set, so onPostExecute falls back to its generic text.
                int code = jo.getInt("code");
                message = jo.getString("message");
                if(code != 200) {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On success the tabs, flipper and spinner are hidden, the server message stays
            // visible and the cancel button is relabelled, leaving no way to resubmit.
            if(success){
                TextView errorTextView =findViewById(R.id.lp_eps);
                errorTextView.setText(this.message);
                errorTextView.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_loading).setVisibility(View.GONE);
                findViewById(R.id.type_email).setVisibility(View.GONE);
                findViewById(R.id.type_phone).setVisibility(View.GONE);
                findViewById(R.id.flipper_phone_mail).setVisibility(View.GONE);
                TextView cancel = findViewById(R.id.lp_cancel);
                cancel.setText("خروج");
            }else{
                TextView errorTextView =findViewById(R.id.lp_eps);
                if (this.message == null){
                    errorTextView.setText("مشکلی پیش آمده است");
                } else {
                    errorTextView.setText(this.message);
                }
                errorTextView.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_loading).setVisibility(View.GONE);
                findViewById(R.id.lp_lostpass).setVisibility(View.VISIBLE);
            }
        }

        private String email;
        /**
         * Runs on the UI thread, so the inputs are read here rather than in doInBackground. Hiding
         * the submit button blocks a second request until onPostExecute restores it on failure.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.lp_lostpass).setVisibility(View.GONE);
            findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
            if(resetType == 1){
                mobile = phoneInput.getText().toString();
                // Converted to a string because the post parameter map holds only strings.
                countryCode = ForgotPasswordDialog.this.countryCode + "";
            }else {
                email = emailInput.getText().toString();
            }
        }
    }
}
