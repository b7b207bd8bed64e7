/*
 * Edits one profile property of the signed-in user, chosen by fieldType: display name, username,
 * bio or email. onCreate prefills the field from stored user data. The confirm button validates
 * changed text and starts ProfileUpdateTask, which sends it with the stored hid and token. On
 * success the task writes the value to local user storage, updates matching views in the host
 * activity, sets RESULT_OK and closes the dialog. On failure it shows a message and leaves the
 * dialog open. newValue is shared between the click handler and the task.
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
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.NetUtil;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.HashMap;

import org.json.JSONObject;

public class D_ChangeProfile extends Dialog {


    public Activity activity;
    // 1 = display name, 2 = username, 3 = bio, 4 = email
    private int fieldType;
    /**
     * originalValue is the stored value when the dialog opened, with null or "null" turned into
     * ""; newValue is the text taken on confirm and later read by ProfileUpdateTask.
     */
    private String originalValue, newValue;
    Typeface typeface;

    D_ChangeProfile(Activity activity, int FieldType) {
        super(activity);
        this.activity = activity;
        this.fieldType = FieldType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_changeprofile);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width is 90% of the screen, cut to 55% when that exceeds 90% of the height; e.g.
        // 1080x2200 px keeps 972, while 2200x1080 px becomes 1210.
        int dialogWindowWidth = (int) (metrics.widthPixels * 0.9);
        int dialogWindowHeight = (int) (metrics.heightPixels * 0.9);

        if(dialogWindowWidth>dialogWindowHeight)
            dialogWindowWidth=(int)(metrics.widthPixels*.55);

        if (getWindow() != null)
            getWindow().setLayout(dialogWindowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        typeface = AppUtils.getFontTypeFace(activity);

        TextView title = findViewById(R.id.tv_title);
        title.setTypeface(typeface);

        TextView bt_positive, bt_negetive;
        bt_positive = findViewById(R.id.tv_positive);
        bt_positive.setTypeface(typeface);

        bt_negetive = findViewById(R.id.tv_negetive);
        bt_negetive.setTypeface(typeface);
        bt_negetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final EditText editText = findViewById(R.id.et_tochange);
        editText.setTypeface(typeface);
        // Each case reads the stored value and shows a stored null or the literal string "null" as
        // empty, so the later equals check on confirm has a non-null originalValue for cases 1 to
        // 4.
        switch (fieldType){
            case 1:
                title.setText("ویرایش نام نمایشی");
                editText.setHint("نام نمایشی");
                originalValue = UserFunction.getUserDisplayName(activity);
                if (originalValue == null || originalValue.equals("null"))
                    originalValue = "";
                editText.setText(originalValue);
                editText.setMaxLines(1);
                break;

            case 2:
                title.setText("ویرایش نام کاربری");
                editText.setHint("نام کاربری");
                originalValue = UserFunction.getUser_UserName(activity);
                if (originalValue == null || originalValue.equals("null"))
                    originalValue = "";
                editText.setText(originalValue);
                editText.setMaxLines(1);
                break;
            case 3:
                title.setText("توضیحات کوتاه پروفایل");
                editText.setHint("توضیحات کوتاه ( bio )");
                originalValue = UserFunction.getUserBio(activity);
                if (originalValue == null || originalValue.equals("null"))
                    originalValue = "";
                editText.setText(originalValue);
                editText.setMaxLines(3);
                break;
            case 4:
                title.setText("تغییر ایمیل");
                editText.setHint("ایمیل جدید");
                originalValue = UserFunction.getUserMail(activity);
                if (originalValue == null || originalValue.equals("null"))
                    originalValue = "";
                editText.setText(originalValue);
                editText.setMaxLines(1);
                // Switches the keyboard to the email address layout for this field only.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            // An unknown fieldType closes the dialog at once, leaving originalValue null.
            default:
                dismiss();
                break;
        }
        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetUtil.isConnected_ShowToast(activity)) {
                    newValue = editText.getText().toString();
                    // An unchanged value closes the dialog without sending a request.
                    if (originalValue.equals(newValue)) {
                        dismiss();
                    } else {
                           if(validateInput(newValue)) {
                               // The thread pool executor lets this task run alongside other
                               // AsyncTasks instead of waiting on the serial default executor.
                               new ProfileUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                           }
                    }
                }
            }
        });
    }

    /**
     * Routes to the check for the current field; an unknown fieldType returns false, so no request
     * starts.
     */
    private boolean validateInput(String newValue) {
        switch (fieldType){
            case 1:
                return validateDisplayName(newValue);
            case 2:
                return validateUsername( newValue);
            case 3:
                return validateBio( newValue);
            case 4:
                return validateEmail( newValue);
            default:
                return false;
        }

    }

    /**
     * A blank or malformed address is rejected with an alert. A stored email equal to the new text
     * closes the dialog and returns false. A null stored email lets any valid address through.
     */
    private boolean validateEmail(String newValue) {
        if(newValue.replace(" ", "").equals("")) {
            Alerts.show(activity,"لطفا ایمیل خود را وارد کنید");
            return false;
        }
        if(!Helper.isEmailValid(newValue)) {
            Alerts.show(activity,"لطفا ایمیل خود را صحیح وارد کنید");
            return false;
        }
        String email = UserFunction.getUserMail(activity);
        if (email == null)
            return true;
        if (email.equals(newValue)) {
            dismiss();
            return false;
        }
        return true;

    }

    /**
     * A bio may be empty, which clears it, and may hold up to 2000 non-space characters.
     */
    private boolean validateBio(String newValue) {
        int i = newValue.replace(" ", "").length();
        if (i > 2000 ) {
            Toast.makeText(activity, "توضیحات طولانی است", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * A username only needs one non-space character; e.g. "   " strips to 0 and is rejected.
     */
    private boolean validateUsername(String newValue) {
        int i = newValue.replace(" ", "").length();
        if (i == 0) {
            Toast.makeText(activity, "نام کاربری را وارد نمایید", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * A display name needs at least 2 non-space characters; e.g. "a " strips to 1 and fails, while
     * "ab" passes.
     */
    private boolean validateDisplayName(String newValue) {
        int i = newValue.replace(" ", "").length();
        if (i < 2 ) {
            Toast.makeText(activity, "نام نمایشی باید بیشتر از ۲ حرف باشد", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * Inner class that reads fieldType, newValue, activity and typeface from the enclosing dialog
     * and calls its dismiss when done.
     */
    private class ProfileUpdateTask extends AsyncTask<String, String, String> {

        boolean isUploadingSuccess=true;
        ProgressDialog mProgressDialog;
        String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("لطفا صبر کنید ...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url=null;
                // 0 = POST, otherwise GET
                int method=1;
                HashMap<String, String> params = new HashMap<>();
                switch (fieldType){
                    case 1:
                        url = "https://api.cookbook.example/310/user/change-name/";
                        params.put("name", newValue);
                        break;
                    case 2:
                        url = "https://api.cookbook.example/310/user/change-username/";
                        params.put("username", newValue);
                        method=0;
                        break;
                    case 3:
                        url = "https://api.cookbook.example/310/user/change-bio/";
                        params.put("bio", newValue);
                        break;
                    case 4:
                        url = "https://api.cookbook.example/310/user/change-email/";
                        params.put("email", newValue);
                        method=0;
                        break;
                    default:
                        // The url stays null, so no request is sent and onPostExecute takes the
                        // failure branch.
                        isUploadingSuccess=false;

                }

                // The user hid and token are added after the switch, so every field's request
                // carries them.
                params.put("hid", UserFunction.getUserHID(activity));
                params.put("token", UserFunction.getUserToken(activity));

                if(url!=null) {
                    JSONObject jsonObject;
                    if (method == 0)
                        jsonObject = JSONParser.post(url, params,activity);
                    else
                        jsonObject = JSONParser.get(url, params,false,activity);

                    // A missing "success" or "message" key throws a JSONException, which the catch
                    // turns into a failure.
                    int success = jsonObject.getInt("success");
                    message = jsonObject.getString("message");

                    if (success != 1) {
                        isUploadingSuccess=false;
                    }
                }

            } catch (Exception e) {
                Logger.logSilently(e);
                isUploadingSuccess=false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isUploadingSuccess) {
                try {
                    switch (fieldType){
                        case 1:
                            // If the host activity lacks these views, findViewById yields null and
                            // setText throws into the catch below, which skips setResult and the
                            // message, while both dialogs are still dismissed.
                            UserFunction.setUserName(activity, newValue);
                            TextView tv = activity.findViewById(R.id.profile_tv_name);
                            tv.setText(newValue);
                            tv = activity.findViewById(R.id.tv_title);
                            tv.setText(newValue);
                            break;
                        case 2:
                            UserFunction.setUser_UserName(activity,newValue);
                            break;
                        case 3:
                            UserFunction.setUserBio(activity, newValue);
                            tv = activity.findViewById(R.id.profile_tv_bio);
                            // Falls back to 3 lines if getMaxLines throws. A view limited to 0
                            // lines is hidden instead of filled, and an empty bio hides it too.
                            int maxLines = 3;
                            try {
                                maxLines = tv.getMaxLines();
                            } catch (Exception e) {
                                Logger.logSilently(e);
                            }
                            if (!newValue.equals("")) {
                                if (maxLines != 0) {
                                    tv.setText(newValue);
                                    tv.setTypeface(typeface);
                                    tv.setVisibility(View.VISIBLE);
                                } else {
                                    tv.setVisibility(View.GONE);
                                }
                            } else {
                                tv.setVisibility(View.GONE);
                            }
                            break;
                        case 4:
                            UserFunction.setUserMail(activity, newValue);
                            break;
                    }
                    // Tells whoever started the host activity that profile data changed.
                    activity.setResult(Activity.RESULT_OK);
                    // An email change shows the server message in a message dialog with a
                    // transparent background instead of a toast.
                    if(fieldType!=4){
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }else {
                        D_Message d_message=new D_Message(activity,message,"تایید ایمیل",false);
                        if(d_message.getWindow()!=null) {
                            d_message.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            d_message.show();
                        }
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
                // Both dialogs are dismissed after the try, so they close even when updating views
                // fails.
                mProgressDialog.dismiss();
                dismiss();

            }else {
                // message is still null when the request threw before reading the response, so a
                // generic text is shown instead; the edit dialog stays open.
                if(message==null)
                    message="مشکلی پیش آمده است.";
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
            }

        }
    }
}
