/*
 * Shows a dialog that edits one text field of a MediaPost and sends the change in a background
 * task. onCreate fills the field from the post and wires both buttons. The positive button runs
 * four checks in order: connectivity, unchanged text, field validation, and then submitChange.
 * Only a 200 response updates the listener and closes the dialog.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;

import java.util.HashMap;

import org.json.JSONObject;
import ir.zendatia.papillon.papillonchef.util2.OnPictureDataChanged;

/**
 * Edits either the caption (editField 1) or the name (any other value) of a post. It sends the
 * change to the server and reports it through the listener.
 */
public class HighlightEditDialog extends Dialog {
    public Activity activity;
    private final MediaPost profile;
    private final OnPictureDataChanged listener;
    /**
     * Text shown when the dialog opened; an unchanged edit closes the dialog without sending a
     * request.
     */
    private String originalText;
    /**
     * Latest field text, read on each positive click and passed to submitChange.
     */
    private String editedText;
    /**
     * 1 selects the caption flow, with its own endpoint, validation and listener call; any other
     * value selects the name flow.
     */
    private final int editField;


    HighlightEditDialog(Activity activity, MediaPost profile, OnPictureDataChanged listener, int editField) {
        super(activity);
        this.activity = activity;
        this.profile = profile;
        this.listener = listener;
        this.editField = editField;
    }


    private boolean isValidCaption(String editedText) {
        // Spaces are stripped before counting. Example: a 5001-character caption with one space
        // counts 5000 and passes. Only counts above 5000 are refused, so an empty caption passes.
        String tmpString = editedText.replace(" ", "");
        int length = tmpString.length();
        if (length > 5000) {
            Toast.makeText(activity, "توضیحات بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Runs on the thread pool executor instead of the serial default, so the request can run
     * alongside other AsyncTasks.
     */
    private static void submitChange(int editField, final String editedText, final String mediaHid, final Activity activity, final OnPictureDataChanged listener, final HighlightEditDialog dialog) {
        new AsyncTask<Void, Void, String>() {
            // Stays true unless the server returns a non-200 code or the request throws; it is
            // read on the UI thread in handleResult.
            boolean bBln = true;
            ProgressDialog progressDialog;
            // Holds the server message. It stays null if the request failed before the response
            // was parsed, which triggers the fallback text.
            String message;

            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("لطفا صبر کنید ...");
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the user cannot dismiss the spinner while the request runs;
                // handleResult closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            protected String performRequest(Void... params) {
                try {
                    String url;
                    HashMap<String, String> requestParams = new HashMap<>();
                    requestParams.put("media_hid", mediaHid);
                    // editField 1 posts new_caption to the caption endpoint, and any other value
                    // posts new_name to the name endpoint; both also send media_hid.
                    if (editField == 1) {
                        url = "https://api.cookbook.example/v1/media/change-caption";
                        requestParams.put("new_caption", editedText);
                    } else {
                        url = "https://api.cookbook.example/v1/media/change-name";
                        requestParams.put("new_name", editedText);
                    }
                    JSONObject res = HttpHelper.postWithParams(url, requestParams, activity);
                    int code = res.getInt("code");
                    message = res.getString("message");
                    // The message is stored before this check, so a non-200 reply still shows the
                    // server's text.
                    if (code != 200) {
                        bBln = false;
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                    bBln = false;
                }

                // The return value is unused; the outcome travels through bBln and message.
                return null;
            }

            protected void handleResult(String result) {
                super.onPostExecute(result);
                try {
                    // On success the listener gets the new text and the dialog closes. On failure
                    // the dialog stays open for another attempt.
                    if (bBln) {
                        if (editField == 1) {
                            listener.onCaptionChanged(editedText);
                        } else {
                            listener.onNameChanged(editedText);
                        }
                        dialog.dismiss();
                    } else {
                        // Fallback text, used only when no server message arrived.
                        if (message == null) {
                            message = "مشکلی پیش آمد، لطفا دوباره امتحان کنید";
                        }
                    }
                    // Shown after both success and failure.
                    Alerts.showMessage(activity, message);
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                // Placed outside the try, so the spinner closes even if the listener or the alert
                // throws.
                progressDialog.dismiss();
            }

            @Override
            protected String doInBackground(Void[] params) {
                return performRequest(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }
        }.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                (Void) null, (Void) null);
    }


    private boolean isValidName(String name) {
        String tmpString = name.replace(" ", "");
        int length = tmpString.length();

        // Names are also counted without spaces and must be 3 to 90 long. Example: "a b" counts 2
        // and is refused with a toast.
        if (length < 3) {
            Toast.makeText(activity, "نام کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        } else {
            if (length > 90) {
                Toast.makeText(activity, "نام بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_changeprofile);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The dialog takes 90% of the screen width, or 55% when the height is under the width.
        // Example: on a 2000x1000 screen, 1800 is replaced by 1100.
        int screenWidth = (int) (displayMetrics.widthPixels * 0.9);
        int screenHeight = (int) (displayMetrics.heightPixels * 0.9);
        // On wide screens use a narrower dialog
        if (screenHeight < screenWidth) {
            screenWidth = (int) (displayMetrics.widthPixels * 0.55);
        }
        // getWindow can return null, so the layout is set only when a window exists; the height
        // wraps the content.
        if (getWindow() != null) {
            getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvNegetive = findViewById(R.id.tv_negetive);
        tvNegetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final EditText editText = findViewById(R.id.et_tochange);

        // Sets the initial text, title and hint for the chosen field; originalText is kept for the
        // unchanged check.
        if (editField == 1) {
            originalText = profile.e;
            tvTitle.setText("ویرایش توضیحات");
            editText.setHint("توضیحات");
        } else {
            originalText = profile.d;
            tvTitle.setText("ویرایش نام");
            editText.setHint("نام");
        }

        editText.setText(originalText);

        editText.setMaxLines(10);
        // Places the cursor after the prefilled text.
        editText.setSelection(editText.getText().length());

        TextView tvPostive = findViewById(R.id.tv_positive);
        tvPostive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored unless ensureConnected returns true.
                if (NetworkUtils.ensureConnected(activity)) {
                    editedText = editText.getText().toString();
                    if (originalText.equals(editedText)) {
                        dismiss();
                    } else {
                        if (editField == 1) {
                            if (isValidCaption(editedText)) {
                                // When validation fails the dialog stays open; the validator has
                                // already shown its own toast.
                                submitChange(editField, editedText, profile.a, activity, listener, HighlightEditDialog.this);
                            }
                        } else {
                            if (isValidName(editedText)) {
                                submitChange(editField, editedText, profile.a, activity, listener, HighlightEditDialog.this);
                            }
                        }
                    }
                }
            }
        });

        // Mention support is added only for captions. A failure there is logged, and the dialog
        // still works without it.
        if (editField == 1) {
            try {
                MentionAttacher mentionAttacher = new MentionAttacher(activity, editText);
                mentionAttacher.attach();
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }
}
