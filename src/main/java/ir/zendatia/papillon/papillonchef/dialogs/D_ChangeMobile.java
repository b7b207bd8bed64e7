/*
 * Edits the user's stored mobile number and country code and asks the server to change it, opening
 * D_ConfirmMobile when the server accepts. onCreate splits the stored "code;number" value into the
 * country view and the phone field. Tapping the country view opens D_ChooseCountry, whose pick
 * comes back through setCountryCode. The positive button checks the connection and that the number
 * is not blank, then starts ChangeMobileTask. The picker callback, the view and the task share
 * countryCodeNumber and countryCodeText. The task copies the phone text and country number on the
 * main thread, posts them in the background, and then opens the confirmation dialog or shows a
 * toast.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import ir.zendatia.papillon.papillonchef.util2.OnCountryCodeChosen;

import java.util.HashMap;

import org.json.JSONObject;

public class D_ChangeMobile extends Dialog {
    Typeface typeface;

    public Activity activity;

    /**
     * Defaults used when no mobile is stored or its code part does not parse as a number.
     */
    private int countryCodeNumber = 98;
    private String countryCodeText = "IR +98";

    private EditText phoneInput;
    private TextView countryCodeView;

    /**
     * Package-private, so only classes in this package can create it.
     */
    D_ChangeMobile(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_changemobile);
        DisplayMetrics dps = activity.getResources().getDisplayMetrics();
        // Portrait 1080x1920 gives 972 against 1728, so 972 stays; landscape 1920x1080 gives 1728
        // > 972, so the width becomes 55% of 1920, which is 1056.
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

        countryCodeView = findViewById(R.id.tv_country_code);
        countryCodeView.setTypeface(typeface);

        phoneInput = findViewById(R.id.reg_et_phone);
        phoneInput.setTypeface(typeface);

        // The stored value has the form "<code>;<number>"; for example "49;1701234" gives
        // countryCode "49" and phone "1701234".
        String mobile = UserFunction.getUserMobile(activity);

        String phone = "";
        String countryCode = "";

        // The literal text "null" counts as no number, so phone and countryCode stay empty.
        if (mobile != null && !mobile.equals("null")) {
            int index = mobile.indexOf(";");
            phone = mobile.substring(index + 1);
            countryCode = mobile.substring(0, index);
        }

        // An empty or non-numeric code throws here; the error is logged and countryCodeNumber
        // keeps 98.
        try {
            countryCodeNumber = Integer.parseInt(countryCode);
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        // For any code other than 98 the view shows the raw stored code, for example "49", instead
        // of a labelled text; code 98 keeps the default label.
        if (countryCodeNumber != 98) {
            countryCodeText = countryCode;
        }

        phoneInput.setText(phone);
        countryCodeView.setText(countryCodeText);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes on only when NetUtil reports a connection; the phone text is read again by
                // the task in onPreExecute, not passed along.
                if (NetUtil.isConnected_ShowToast(activity)) {
                    String mobileVlaue = phoneInput.getText().toString();

                    // Only spaces are removed, so a field of spaces counts as empty.
                    if (mobileVlaue.replace(" ", "").equals("")) {
                        Alerts.show(activity, "لطفا شماره موبایل خود را وارد کنید");
                    } else {
                        new ChangeMobileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser returns a map with "code" and "short_name_code"; a missing or
                // non-numeric code makes parseInt throw, which is logged and leaves the current
                // code unchanged.
                D_ChooseCountry choose = new D_ChooseCountry(activity, false);
                if (choose.getWindow() != null) {
                    choose.setOnCountryChoose(new OnCountryCodeChosen() {
                        @Override
                        public void onChoose(HashMap<String, String> params) {
                            try {
                                setCountryCode(Integer.parseInt(params.get("code")), params.get("short_name_code"));
                            } catch (Exception e) {
                                Logger.logSilently(e);
                            }
                        }
                    });
                    // The chooser is only shown when it has a window to make transparent.
                    choose.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    choose.show();
                }
            }
        });
    }

    /**
     * Updates the number that the task sends and the label the user sees, so both always match the
     * last pick.
     */
    void setCountryCode(int number, String code) {
        this.countryCodeNumber = number;
        this.countryCodeText = code;
        countryCodeView.setText(code);
    }

    /**
     * Declared as an inner class so it can read phoneInput, countryCodeNumber and activity and
     * call the dialog's dismiss().
     */
    private class ChangeMobileTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        boolean success = true;
        String mobile;
        String countryCode;
        int retryTime;
        String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The inputs are copied here on the main thread, because requestChange runs on a
            // background thread and must not touch views.
            mobile = phoneInput.getText().toString();
            countryCode = countryCodeNumber + "";

            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("لطفا صبر کنید ...");
            progressDialog.setIndeterminate(true);
            // The non-cancelable spinner blocks further taps until showResult dismisses it.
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
                postParams.put("country_code", countryCode);
                postParams.put("mobile", mobile);

                String URL = "https://api.cookbook.example/310/user/change-mobile";
                JSONObject obj = JSONParser.post(URL, postParams, activity);

                int code = obj.getInt("success");
                message = obj.getString("message");

                // A success reply must also carry "retry_time"; if it is missing, getInt throws
                // and the catch marks the request failed even though code was 1.
                if (code == 1) {
                    success = true;
                    retryTime = obj.getInt("retry_time");
                } else {
                    success = false;
                }

            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }

            return null;
        }

        protected void showResult(String s) {
            super.onPostExecute(s);

            if (success) {
                // On success the confirmation dialog gets the country number, the number that was
                // sent and the server message, and this dialog closes.
                D_ConfirmMobile d = new D_ConfirmMobile(activity, false, countryCodeNumber, mobile, message);
                if (d.getWindow() != null) {
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    d.show();
                }
                dismiss();
            } else {
                String msg = message;
                if (msg == null) {
                    msg = "مشکلی پیش آمده است.";
                }
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
            // The spinner is closed on both branches, after the result has been handled.
            progressDialog.dismiss();
        }
    }
}
