/*
 * Shows four radio choices for who may comment, with the starting choice passed in, and sends the
 * picked number (1 to 4) to the server. onCreate sizes the window, applies the app font and checks
 * the radio that matches the starting choice. It gives each radio and its row one click handler,
 * so a tap leaves just that option checked. The positive button reads the checked radio, passes
 * its number to sendAllowedComments and dismisses the dialog straight away. The background request
 * then reports success to the OnAllowedCommentsChanged listener and shows a message, while the
 * negative button only dismisses.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.util2.OnAllowedCommentsChanged;

import java.util.HashMap;

import org.json.JSONObject;

public class D_AllowedComments extends Dialog {
    Typeface typeface;

    private OnAllowedCommentsChanged listener;
    public Activity activity;
    /**
     * Starting choice, read only by the switch in onCreate; a value outside 1 to 4 matches no
     * case, so the radios keep whatever state the layout gives them.
     */
    private int allowedChoice;
    /**
     * The radios are kept as fields because the click handlers and the positive button read them
     * after onCreate has returned.
     */
    private RadioButton radioOption1;
    private RadioButton radioOption2;
    private RadioButton radioOption3;
    private RadioButton radioOption4;

    public D_AllowedComments(Activity activity, int choice, OnAllowedCommentsChanged listener) {
        super(activity);
        this.activity = activity;
        this.allowedChoice = choice;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_allowed_comments);
        DisplayMetrics dps = activity.getResources().getDisplayMetrics();
        // Portrait 1080x1920 gives width 864 and height 1536, so 864 stays; landscape 1920x1080
        // gives 1536 > 864, so the width drops to 55% of 1920, which is 1056.
        int width = (int) (dps.widthPixels * 0.80);
        int height = (int) (dps.heightPixels * 0.80);
        if (width > height) {
            width = (int) (dps.widthPixels * 0.55);
        }
        // getWindow() can return null, so the layout is only applied when a window exists; the
        // height always wraps its content.
        if (getWindow() != null) {
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        typeface = AppUtils.getFontTypeFace(activity);

        TextView option1 = findViewById(R.id.tv_allowed1);
        TextView option2 = findViewById(R.id.tv_allowed2);
        TextView option3 = findViewById(R.id.tv_allowed3);
        TextView option4 = findViewById(R.id.tv_allowed4);

        option1.setTypeface(typeface);
        option2.setTypeface(typeface);
        option3.setTypeface(typeface);
        option4.setTypeface(typeface);

        radioOption1 = findViewById(R.id.radio_allowed1);
        radioOption2 = findViewById(R.id.radio_allowed2);
        radioOption3 = findViewById(R.id.radio_allowed3);
        radioOption4 = findViewById(R.id.radio_allowed4);

        // Sets all four states explicitly, so exactly one radio is checked for choices 1 to 4.
        switch (allowedChoice) {
            case 1:
                radioOption1.setChecked(true);
                radioOption2.setChecked(false);
                radioOption3.setChecked(false);
                radioOption4.setChecked(false);
                break;
            case 2:
                radioOption1.setChecked(false);
                radioOption2.setChecked(true);
                radioOption3.setChecked(false);
                radioOption4.setChecked(false);
                break;
            case 3:
                radioOption1.setChecked(false);
                radioOption2.setChecked(false);
                radioOption3.setChecked(true);
                radioOption4.setChecked(false);
                break;
            case 4:
                radioOption1.setChecked(false);
                radioOption2.setChecked(false);
                radioOption3.setChecked(false);
                radioOption4.setChecked(true);
                break;
        }

        // Each handler writes all four states, so after any tap only its own option is checked,
        // whatever was checked before.
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioOption1.setChecked(true);
                radioOption2.setChecked(false);
                radioOption3.setChecked(false);
                radioOption4.setChecked(false);
            }
        };

        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioOption1.setChecked(false);
                radioOption2.setChecked(true);
                radioOption3.setChecked(false);
                radioOption4.setChecked(false);
            }
        };

        View.OnClickListener listener3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioOption1.setChecked(false);
                radioOption2.setChecked(false);
                radioOption3.setChecked(true);
                radioOption4.setChecked(false);
            }
        };

        View.OnClickListener listener4 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioOption1.setChecked(false);
                radioOption2.setChecked(false);
                radioOption3.setChecked(false);
                radioOption4.setChecked(true);
            }
        };
        // Each handler is set on both the radio and its row, so a tap anywhere on the row selects
        // that option.
        radioOption1.setOnClickListener(listener1);
        findViewById(R.id.rel_allowed1).setOnClickListener(listener1);
        radioOption2.setOnClickListener(listener2);
        findViewById(R.id.rel_allowed2).setOnClickListener(listener2);
        radioOption3.setOnClickListener(listener3);
        findViewById(R.id.rel_allowed3).setOnClickListener(listener3);
        radioOption4.setOnClickListener(listener4);
        findViewById(R.id.rel_allowed4).setOnClickListener(listener4);

        TextView positive = findViewById(R.id.tv_positive);
        positive.setTypeface(typeface);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to 1, so if no radio is checked (for example, a starting choice outside
                // 1 to 4 and no tap), the value sent is 1.
                int value = 1;
                if (radioOption1.isChecked()) {
                    value = 1;
                } else if (radioOption2.isChecked()) {
                    value = 2;
                } else if (radioOption3.isChecked()) {
                    value = 3;
                } else if (radioOption4.isChecked()) {
                    value = 4;
                }

                // The dialog closes before the request ends; the result reaches the caller only
                // through the listener and the captured activity, not through this dialog.
                sendAllowedComments(activity, value, listener);
                dismiss();
            }
        });

        TextView negetive = findViewById(R.id.tv_negetive);
        negetive.setTypeface(typeface);
        negetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Posts the chosen value in the background and, on the main thread, calls
     * listener.onChange(value) only when the server reports success. It uses only its three
     * arguments, so it works after the dialog that started it is gone.
     */
    private static void sendAllowedComments(final Context context, final int value, final OnAllowedCommentsChanged listener) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // Both fields are filled by doInBackground and read by showResult; message stays null
            // when the request or parsing fails before the reply's message is read.
            boolean success = true;
            String message;

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HashMap<String, String> postParams = new HashMap<>();
                    postParams.put("hid", UserFunction.getUserHID(context));
                    postParams.put("token", UserFunction.getUserToken(context));
                    // The value is sent as its decimal text, for example 3 becomes "3".
                    postParams.put("allowed_comments", value + "");

                    String URL = "https://api.cookbook.example/310/user/change-allowed-comments";
                    JSONObject obj = JSONParser.post(URL, postParams, context);

                    // The reply must hold an integer "success" and a string "message"; a missing
                    // key throws, which the catch turns into a failure.
                    int code = obj.getInt("success");
                    message = obj.getString("message");

                    if (code == 1) {
                        success = true;
                    } else {
                        success = false;
                    }

                } catch (Exception e) {
                    Logger.logSilently(e);
                    success = false;
                }
                // The return value is unused; the outcome travels to the main thread in success
                // and message.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                showResult(s);
            }

            // Runs on the main thread through onPostExecute, so it can call the listener and show
            // UI.
            protected void showResult(String s) {
                super.onPostExecute(s);
                try {
                    if (success) {
                        // Only a success reply passes the value on, so the caller updates its
                        // stored choice just when the server accepted it.
                        listener.onChange(value);
                    } else {
                        // A failure with no server message, such as a network error, gets a
                        // built-in fallback text.
                        if (message == null) {
                            message = "مشکلی پیش آمد، لطفا دوباره امتحان کنید";
                        }
                    }
                    // Shown in both branches: the server's message on success, and the server's or
                    // the fallback message on failure.
                    Alerts.show(context, message);

                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this run alongside other tasks instead of queueing behind
        // them; the two null arguments are ignored by doInBackground.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
    }
}
