/*
 * Edits either the caption or the name of one media item, chosen by type, and sends the new text
 * to the server. onCreate fills the field from the data map. The confirm button checks the
 * connection, closes the dialog when the text is unchanged, and runs the matching length check
 * before calling submitChange. submitChange runs the request on a background AsyncTask while a
 * progress dialog covers the screen. On success it calls the listener with the new value and
 * dismisses this dialog; an alert with the server's message or a fallback is shown in both
 * outcomes.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.NetUtil;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.util2.OnPictureDataChanged;

import java.util.HashMap;

import org.json.JSONObject;

public class D_ChangePictureData extends Dialog {


    public Activity activity;
    private OnPictureDataChanged listener;
    // 1 = caption, otherwise name
    private int type;
    /**
     * Media item map, read for the key "caption" or "name" and for "hid", which is sent to the
     * server as media_hid.
     */
    private HashMap<String, String> data;
    /**
     * originalValue is the text shown when the dialog opened; newValue is taken on each confirm
     * click and compared with it to decide whether a request is needed.
     */
    private String originalValue, newValue;
    Typeface typeface;

    D_ChangePictureData(Activity activity, HashMap<String, String> data, OnPictureDataChanged listener, int type) {
        super(activity);
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_changeprofile);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width starts at 90% of the screen and drops to 55% in landscape, where it exceeds 90% of
        // the height; e.g. 2000x1000 px gives 1800 > 900, so the width becomes 1100.
        int dialogWindowWidth = (int) (metrics.widthPixels * 0.9);
        int dialogWindowHeight = (int) (metrics.heightPixels * 0.9);
        if(dialogWindowWidth>dialogWindowHeight)
            dialogWindowWidth=(int)(metrics.widthPixels*.55);

        // getWindow can return null, and then the layout size is skipped and the dialog keeps its
        // default size.
        if (getWindow() != null)
            getWindow().setLayout(dialogWindowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        typeface = AppUtils.getFontTypeFace(activity);

        TextView title = findViewById(R.id.tv_title);
        title.setTypeface(typeface);

        TextView bt_positive,bt_negetive;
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

        // Type 1 edits the caption and any other value edits the name, so the same layout serves
        // both.
        if (type == 1) {
            originalValue = data.get("caption");
            title.setText("ویرایش توضیحات");
            editText.setHint("توضیحات");
        } else {
            originalValue = data.get("name");
            title.setText("ویرایش نام");
            editText.setHint("نام");
        }
        editText.setText(originalValue);
        editText.setMaxLines(10);
        // Puts the cursor after the prefilled text so typing appends to it.
        editText.setSelection(editText.getText().length());

        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection the click does nothing further; the helper is expected to
                // show its own toast.
                if (NetUtil.isConnected_ShowToast(activity)) {
                    newValue = editText.getText().toString();
                    // An unchanged value closes the dialog without sending a request.
                    if (originalValue.equals(newValue)) {
                        dismiss();
                    } else {
                        if (type==1) {
                            if(validateCaption(newValue))
                                submitChange(type,newValue,data.get("hid"),activity,listener,D_ChangePictureData.this);
                        } else {
                            if(validateName(newValue))
                                submitChange(type,newValue,data.get("hid"),activity,listener,D_ChangePictureData.this);
                        }
                    }

                }
            }
        });
    }

    private boolean validateCaption(String caption) {
        // Length is counted after removing spaces, so 5000 letters plus any number of spaces
        // passes, while 5001 letters fails.
        if (caption.replace(" ", "").length() > 5000) {
            Toast.makeText(activity, "توضیحات بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean validateName(String name) {
        // The length without spaces must be 3 to 90 inclusive; e.g. "a b" strips to 2 and fails,
        // while "abc" passes.
        int i = name.replace(" ", "").length();
        if (i < 3) {
            Toast.makeText(activity, "نام کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        } else if (i > 90) {
            Toast.makeText(activity, "نام بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Static, so the task reaches the dialog only through the passed reference; type picks both
     * the endpoint and the listener callback.
     */
    private static void submitChange(final int type, final String newValue, final String media_hid, final Activity activity, final OnPictureDataChanged listener, final D_ChangePictureData dialog) {

        new AsyncTask<Void, Void, String>() {

            ProgressDialog mProgressDialog;
            // Starts true and is cleared by a success code other than 1 or by any exception, so
            // only a response with success 1 counts.
            boolean isUploadingSuccess=true;
            String message;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage("لطفا صبر کنید ...");
                mProgressDialog.setIndeterminate(true);
                // Not cancelable, so the user cannot dismiss it while the request is still
                // running.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    // The request carries the stored user hid and token along with the media id.
                    params.put("hid", UserFunction.getUserHID(activity));
                    params.put("token", UserFunction.getUserToken(activity));
                    params.put("media_hid", media_hid);
                    String url;
                    if (type == 1) {
                        url = "https://api.cookbook.example/310/media/change-caption";
                        params.put("caption", newValue);
                    } else {
                        url = "https://api.cookbook.example/310/media/change-name";
                        params.put("name", newValue);
                    }

                    // A failed post or a missing "success" or "message" key throws into the catch,
                    // which marks the change as failed.
                    JSONObject jsonObject = JSONParser.post(url, params,activity);
                    int success = jsonObject.getInt("success");
                    message = jsonObject.getString("message");

                    if (success != 1) {
                        isUploadingSuccess=false;
                    }

                } catch (Exception e) {
                    Logger.logSilently(e);
                    isUploadingSuccess=false;
                }
                // The result is unused; the outcome reaches onPostExecute through the fields
                // isUploadingSuccess and message.
                return null;
            }


            @Override
            protected void onPostExecute(String string){
                super.onPostExecute(string);

                try {
                    if (isUploadingSuccess) {
                        if (type == 1) {
                            listener.onCaptionChanged(newValue);
                        } else {
                            listener.onNameChanged(newValue);
                        }
                        // Only a success closes the edit dialog, so after a failure the typed text
                        // stays in place for another try.
                        dialog.dismiss();
                    }else{
                        // message is already set when the server answered with a success code
                        // other than 1, and that text is shown instead of the fallback.
                        if(message==null)
                            message= "مشکلی پیش آمد، لطفا دوباره امتحان کنید";
                    }
                    Alerts.show(activity, message);
                } catch (Exception e) {
                    Logger.recordException(e);
                }

                // Dismissed outside the try, so an exception in the listener or the alert still
                // removes the spinner.
                mProgressDialog.dismiss();

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);

    }
}
