/*
 * Shows a dialog that edits one profile field, chosen by mode: 1 display name, 2 username, 3 bio,
 * 4 email. onCreate fills the title, hint and text from the stored session value. The confirm
 * button checks connectivity, skips unchanged text, validates, then starts ProfileUpdateTask. That
 * task posts the new value off the UI thread and, on success, saves it to the session, refreshes
 * views in the host activity and closes the dialog. mode, originalValue and newValue are shared
 * between the dialog and the task.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.zendatia.papillon.papillonchef.dialogs.D_Message;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileEditDialog extends Dialog {

    /**
     * originalValue is the session value shown when the dialog opened, with null or the text
     * "null" turned into empty; newValue is the edit text read on confirm, which the task then
     * sends and stores.
     */
    private String originalValue, newValue;
    public Activity activity;
    /**
     * Selects the field for every switch in the dialog and the task; values other than 1 to 4
     * close the dialog in onCreate and fail validation.
     */
    private final int mode;


    ProfileEditDialog(Activity activity, int mode) {
        super(activity);
        this.activity = activity;
        this.mode = mode;

    }

    /**
     * Used for the bio: spaces are removed before counting, so 2100 characters with 150 spaces
     * (1950 left) pass, while longer text shows a toast and returns false.
     */
    private boolean validateLength(String input) {
        String result = input;
        result = result.replace(" ", "");
        if (result.length() > 2000) {
            Toast.makeText(activity
                    , "توضیحات طولانی است"
                    , Toast.LENGTH_LONG).show();
            return false;

        } else return true;
    }

    /**
     * Stripping spaces only serves the empty check; the format and same-as-current checks use the
     * raw input. Entering the address already stored closes the dialog and returns false, so no
     * request is sent.
     */
    private boolean validateEmail(String input) {
        String result = input;
        result = result.replace(" ", "");
        if (result.equals("")) {
            Alerts.show(activity, "لطفا ایمیل خود را وارد کنید");
            return false;
        } else if (!UserSession.isValidEmail(input)) {
            Alerts.show(activity, "لطفا ایمیل خود را صحیح وارد کنید");
            return false;
        } else if (UserSession.getEmail(activity)!=null && UserSession.getEmail(activity).equals(input)) {
            dismiss();
            return false;
        } else return true;
    }

    /**
     * Routes to the validator for the current mode; each one shows its own message on failure, and
     * an unknown mode is rejected without a message.
     */
    private boolean validateInput(String input) {
        switch (mode) {
            case 1:
                //name
                return validateName(input);
            case 2:
                //username
                return validateUsername(input);
            case 3:
                //bio
                return validateLength(input);
            case 4:
                //email
                return validateEmail(input);
            default:
                return false;
        }
    }

    /**
     * Counts characters after removing spaces, so "a b" (2 left) passes and "a " (1 left) fails
     * with a toast.
     */
    private boolean validateName(String input) {
        String result = input;
        result = result.replace(" ", "");
        if (result.length() < 2) {
            Toast.makeText(activity
                    , "نام نمایشی باید بیشتر از ۲ حرف باشد"
                    , Toast.LENGTH_LONG).show();
            return false;

        } else return true;
    }

    /**
     * Rejects only text that is empty or all spaces; there is no length or character check here.
     */
    private boolean validateUsername(String input) {
        String result = input;
        result = result.replace(" ", "");
        if (result.length() == 0) {
            Toast.makeText(activity
                    , "نام کاربری را وارد نمایید"
                    , Toast.LENGTH_LONG).show();
            return false;

        } else return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_changeprofile);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width is 90% of the screen; if that exceeds 90% of the height, as in landscape, it drops
        // to 55%. For 1920x1080, 1728 > 972, so width becomes 1056; for 1080x1920 it stays 972.
        // The height is only used for this comparison.
        int width = (int) (dm.widthPixels * 0.90);
        int height = (int) (dm.heightPixels * 0.90);

        if (width > height) {
            width = (int) (dm.widthPixels * 0.55);
        }
        if (getWindow() != null) {
            getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        TextView title = findViewById(R.id.tv_title);
        TextView negetive = findViewById(R.id.tv_negetive);
        negetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final EditText input = findViewById(R.id.et_tochange);
        switch (mode) {
            case 1:
                //name
                title.setText("ویرایش نام نمایشی");
                input.setHint("نام نمایشی");
                originalValue = UserSession.getName(activity);
                // The stored value can be null or the literal text "null"; both show as empty, so
                // the later equals check on confirm works on a non-null string.
                if (originalValue == null || originalValue.equals("null")) originalValue = "";
                input.setText(originalValue);
                input.setMaxLines(1);
                break;
            case 2:
                //username
                title.setText("ویرایش نام کاربری");
                input.setHint("نام کاربری");
                originalValue = UserSession.getUsername(activity);
                if (originalValue == null || originalValue.equals("null")) originalValue = "";
                input.setText(originalValue);
                input.setMaxLines(1);
                break;
            case 3:
                //bio
                title.setText("توضیحات کوتاه پروفایل");
                input.setHint("توضیحات کوتاه ( bio )");
                originalValue = UserSession.getBio(activity);
                if (originalValue == null || originalValue.equals("null")) originalValue = "";
                input.setText(originalValue);
                input.setMaxLines(3);
                break;
            case 4:
                //email
                title.setText("تغییر ایمیل");
                input.setHint("ایمیل جدید");
                originalValue = UserSession.getEmail(activity);
                if (originalValue == null || originalValue.equals("null")) originalValue = "";
                input.setText(originalValue);
                input.setMaxLines(1);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            // Any other mode closes the dialog right away.
            default:
                dismiss();
                break;
        }
        TextView positive = findViewById(R.id.tv_positive);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here when NetworkUtils reports no connection, leaving the dialog open.
                if (!NetworkUtils.ensureConnected(activity)) return;
                newValue = input.getText().toString();
                // Comparison is exact, so text that differs only by a trailing space counts as
                // changed and is validated and sent.
                if (originalValue.equals(newValue)) {
                    dismiss();
                } else if (validateInput(newValue))
                    new ProfileUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
    }

    /**
     * Runs the update request on the thread pool; its String parameter and result are not used,
     * and the shared success and message fields carry the outcome to onPostExecute.
     */
    private class ProfileUpdateTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        /**
         * Starts true and is cleared by an unknown mode, a non-200 code or any exception;
         * onPostExecute reads it.
         */
        boolean success = true;
        String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("لطفا صبر کنید ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            return sendUpdate(f_url);
        }

        /**
         * Chooses the endpoint and the single form field for the mode, posts newValue, and records
         * the outcome in the fields instead of the return value.
         */
        protected String sendUpdate(String... f_url) {
            try {
                HashMap<String, String> params = new HashMap<>();
                String url = null;
                switch (mode) {
                    case 1:
                        //name
                        url = "https://api.app-backend.example/v1/user/change-name";
                        params.put("name", newValue);
                        break;
                    case 2:
                        //username
                        url = "https://api.app-backend.example/v1/user/change-username";
                        params.put("username", newValue);
                        break;
                    case 3:
                        //bio
                        url = "https://api.app-backend.example/v1/user/change-bio";
                        params.put("bio", newValue);
                        break;
                    case 4:
                        //email
                        url = "https://api.app-backend.example/v1/user/change-email";
                        params.put("email", newValue);
                        break;
                    default:
                        success = false;
                        break;
                }

                // url stays null only for an unknown mode, where no request is made.
                if (url != null) {
                    JSONObject data = HttpHelper.postWithParams(url, params, activity);
                    int code = data.getInt("code");
                    // The message is kept even when the code is not 200, so the failure toast
                    // shows the server's text; a missing key throws a JSONException and is handled
                    // as a failure below.
                    message = data.getString("message");
                    if (code != 200) success = false;
                }


            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }
            return null;
        }

        /**
         * Runs on the UI thread. On success it updates the session and the activity's views, then
         * closes both dialogs; on failure it only closes the spinner, leaving the edit dialog open
         * for another try.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (success) {
                // A missing view or other error here is logged, and the dialogs still close below
                // because this catch sits inside the success branch.
                try {
                    switch (mode) {
                        case 1:
                            //name
                            UserSession.setName(activity, newValue);
                            TextView name = activity.findViewById(R.id.profile_tv_name);
                            name.setText(newValue);
                            TextView title = activity.findViewById(R.id.tv_title);
                            title.setText(newValue);
                            break;
                        case 2:
                            //username
                            UserSession.setUsername(activity, newValue);
                            break;
                        case 3:
                            //bio
                            UserSession.setBio(activity, newValue);
                            TextView bio = activity.findViewById(R.id.profile_tv_bio);
                            // Falls back to 3 if getMaxLines throws; a bio view limited to 0 lines
                            // is hidden rather than filled.
                            int maxLines = 3;
                            try {
                                maxLines = bio.getMaxLines();
                            } catch (Exception e) {
                                Logger.logSilently(e);
                            }
                            // An empty bio hides the view instead of showing a blank line.
                            if (!newValue.equals("")) {

                                if (maxLines != 0) {
                                    bio.setText(newValue);
                                    bio.setVisibility(View.VISIBLE);
                                } else bio.setVisibility(View.GONE);
                            } else bio.setVisibility(View.GONE);

                            break;
                        case 4:
                            //email
                            UserSession.setEmail(activity, newValue);
                            break;
                        default:
                            break;
                    }
                    // Tells the activity's caller that the profile changed.
                    activity.setResult(Activity.RESULT_OK);
                    // Email changes show the server message in a D_Message dialog instead of a
                    // toast, and only when that dialog has a window.
                    if (mode != 4)
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    else {
                        Dialog d = new D_Message(activity, message, "تایید ایمیل", false);
                        if (d.getWindow() != null) {
                            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 0 is value of Transparent color
                            d.show();
                        }
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
                progressDialog.dismiss();
                dismiss();
            } else {
                // A failure with no server message, such as an exception before the response,
                // shows a generic text.
                if (message == null) {
                    message = "مشکلی پیش آمده است.";
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }


        }
    }

}
