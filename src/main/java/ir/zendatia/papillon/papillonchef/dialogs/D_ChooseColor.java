/*
 * Lets the user preview and save a profile colour chosen from the first nine entries of
 * Logger.colors. onCreate paints the swatches and marks the one equal to the colour stored by
 * UserFunction. Each swatch calls applyColor, which repaints the host activity's profile header,
 * tabs and status bar. selectedColor keeps the colour the dialog opened with and savedColor the
 * one being previewed; closing without confirming restores selectedColor. The positive button,
 * when online and the preview differs, sets confirmed and starts ColorSaveTask, which stores the
 * colour locally only after the server reports success.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.NetUtil;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.util.CircleView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows nine colour swatches taken from Logger.colors. Picking one previews it at once on the
 * host activity. The positive button saves it to the server; any other close reverts the preview.
 */
public class D_ChooseColor extends Dialog {
    /**
     * Set only by the positive button just before it dismisses, so the dismiss listener knows not
     * to revert the preview.
     */
    private boolean confirmed;
    public Activity activity;
    /**
     * Colour stored for the user when the dialog opened. It never changes afterwards, so it is
     * what a cancel or plain dismiss restores.
     */
    private String selectedColor;
    /**
     * Colour being previewed. It starts equal to selectedColor and is replaced on every applyColor
     * call, including the revert call.
     */
    private String savedColor;

    Typeface typeface;
    private CircleView colorCircle1;
    private CircleView colorCircle2;
    private CircleView colorCircle3;
    private CircleView colorCircle4;
    private CircleView colorCircle5;
    private CircleView colorCircle6;
    private CircleView colorCircle7;
    private CircleView colorCircle8;
    private CircleView colorCircle9;

    /**
     * The activity is kept because applyColor looks up its profile_header and tabs views and its
     * window, so the host layout has to contain both ids.
     */
    D_ChooseColor(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_choosecolor);

        // Same sizing rule as the category dialog. For example, 1280x720 gives w=1152, which is
        // above h=648, so w becomes 576.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int w = (int) (0.9 * dm.widthPixels);
        int h = (int) (0.9 * dm.heightPixels);
        if (w > h)
            w = (int) (0.55 * dm.widthPixels);
        if (getWindow() != null)
            getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
        typeface = AppUtils.getFontTypeFace(activity);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(typeface);
        TextView tv_negetive = findViewById(R.id.tv_negetive);
        tv_negetive.setTypeface(typeface);
        TextView tv_positive = findViewById(R.id.tv_positive);
        tv_positive.setTypeface(typeface);

        colorCircle1 = findViewById(R.id.color_1);
        colorCircle2 = findViewById(R.id.color_2);
        colorCircle3 = findViewById(R.id.color_3);
        colorCircle4 = findViewById(R.id.color_4);
        colorCircle5 = findViewById(R.id.color_5);
        colorCircle6 = findViewById(R.id.color_6);
        colorCircle7 = findViewById(R.id.color_7);
        colorCircle8 = findViewById(R.id.color_8);
        colorCircle9 = findViewById(R.id.color_9);

        // Entries of Logger.colors are stored without the leading "#" that parseColor needs; an
        // entry it cannot parse throws IllegalArgumentException here.
        colorCircle1.setBackgroundColor(Color.parseColor("#" + Logger.colors[0]));
        colorCircle2.setBackgroundColor(Color.parseColor("#" + Logger.colors[1]));
        colorCircle3.setBackgroundColor(Color.parseColor("#" + Logger.colors[2]));
        colorCircle4.setBackgroundColor(Color.parseColor("#" + Logger.colors[3]));
        colorCircle5.setBackgroundColor(Color.parseColor("#" + Logger.colors[4]));
        colorCircle6.setBackgroundColor(Color.parseColor("#" + Logger.colors[5]));
        colorCircle7.setBackgroundColor(Color.parseColor("#" + Logger.colors[6]));
        colorCircle8.setBackgroundColor(Color.parseColor("#" + Logger.colors[7]));
        colorCircle9.setBackgroundColor(Color.parseColor("#" + Logger.colors[8]));

        // If the stored colour matches none of the nine entries, no swatch starts selected. The
        // reverting and saving logic still works by string comparison.
        selectedColor = UserFunction.getUserColor(activity);
        savedColor = selectedColor;
        if (selectedColor.equals(Logger.colors[0]))
            colorCircle1.setSelected(true);
        else if (selectedColor.equals(Logger.colors[1]))
            colorCircle2.setSelected(true);
        else if (selectedColor.equals(Logger.colors[2]))
            colorCircle3.setSelected(true);
        else if (selectedColor.equals(Logger.colors[3]))
            colorCircle4.setSelected(true);
        else if (selectedColor.equals(Logger.colors[4]))
            colorCircle5.setSelected(true);
        else if (selectedColor.equals(Logger.colors[5]))
            colorCircle6.setSelected(true);
        else if (selectedColor.equals(Logger.colors[6]))
            colorCircle7.setSelected(true);
        else if (selectedColor.equals(Logger.colors[7]))
            colorCircle8.setSelected(true);
        else if (selectedColor.equals(Logger.colors[8]))
            colorCircle9.setSelected(true);
        // A swatch tap only previews: applyColor repaints the host at once, but nothing is stored
        // until the positive button is pressed.
        colorCircle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(Logger.colors[0]);
            }
        });
        colorCircle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(Logger.colors[1]);
            }
        });
        colorCircle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(Logger.colors[2]);
            }
        });
        colorCircle4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(Logger.colors[3]);
            }
        });
        colorCircle5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(Logger.colors[4]);
            }
        });
        colorCircle6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(Logger.colors[5]);
            }
        });
        colorCircle7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(Logger.colors[6]);
            }
        });
        colorCircle8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(Logger.colors[7]);
            }
        });
        colorCircle9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(Logger.colors[8]);
            }
        });

        // Cancelling also dismisses the dialog, so both listeners can run. The first revert calls
        // applyColor(selectedColor), which resets savedColor to selectedColor, so the second check
        // fails and the revert runs once.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!confirmed && !selectedColor.equals(savedColor))
                    applyColor(selectedColor);
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!confirmed && !selectedColor.equals(savedColor))
                    applyColor(selectedColor);
            }
        });

        // The negative button only dismisses; the dismiss listener then reverts any preview.
        tv_negetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When offline nothing else happens and the dialog stays open with the preview
                // still showing.
                if (NetUtil.isConnected_ShowToast(activity)) {
                    // If the preview equals the opening colour there is nothing to send or revert,
                    // so the dialog just closes.
                    if (!selectedColor.equals(savedColor)){
                        confirmed = true;
                        // The task receives the previewed colour now. Setting confirmed before
                        // dismiss keeps the dismiss listener from reverting the host's colours.
                        new ColorSaveTask(savedColor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Selects only the swatch whose entry equals color, records color as the preview, and paints
     * the host's header and tabs with it.
     */
    private void applyColor(String color) {
        colorCircle1.setSelected(color.equals(Logger.colors[0]));
        colorCircle2.setSelected(color.equals(Logger.colors[1]));
        colorCircle3.setSelected(color.equals(Logger.colors[2]));
        colorCircle4.setSelected(color.equals(Logger.colors[3]));
        colorCircle5.setSelected(color.equals(Logger.colors[4]));
        colorCircle6.setSelected(color.equals(Logger.colors[5]));
        colorCircle7.setSelected(color.equals(Logger.colors[6]));
        colorCircle8.setSelected(color.equals(Logger.colors[7]));
        colorCircle9.setSelected(color.equals(Logger.colors[8]));
        savedColor = color;
        int prColor = Color.parseColor("#" + color);
        activity.findViewById(R.id.profile_header).setBackgroundColor(prColor);
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(prColor);
        // setStatusBarColor exists only from API 21. The status bar keeps the hue and saturation
        // but scales brightness by 0.8, so a value of 1.0 becomes 0.8, giving a darker shade of
        // the header colour.
        if (Build.VERSION.SDK_INT >= 21) {
            float[] hsv = new float[3];
            Color.colorToHSV(prColor, hsv);
            hsv[2] *= 0.8f;
            int statusBarColor = Color.HSVToColor(hsv);
            activity.getWindow().setStatusBarColor(statusBarColor);
        }
    }

    /**
     * The request runs on a pool thread. Its outcome is kept in succeeded and message for
     * showResult, which runs on the UI thread.
     */
    private class ColorSaveTask extends AsyncTask<String, Void, String> {
        boolean succeeded = true;
        String message;
        String color;
        ColorSaveTask(String color) {
            this.color = color;
        }

        protected String doInBackground(String... params) {
            try {
                // The colour string fills the @color placeholder in the path, and the user's hid
                // and token are passed as parameters to JSONParser.get.
                String url = "https://api.recipeapp.example/310/user/change-color/@color".replace("@color", color);
                HashMap<String, String> getData = new HashMap<String, String>();
                getData.put("hid", UserFunction.getUserHID(activity));
                getData.put("token", UserFunction.getUserToken(activity));
                JSONObject json = JSONParser.get(url, getData, false, activity);
                // Only success equal to 1 counts as success. Any other value, a missing key or a
                // thrown error leaves succeeded false; the exception case is logged.
                int success = json.getInt("success");
                message = json.getString("message");
                if (success != 1)
                    succeeded = false;
            } catch (Exception e) {
                Logger.logSilently(e);
                succeeded = false;
            }
            return null;
        }
        protected void onPostExecute(String results) {
            showResult(results);
        }

        protected void showResult(String results) {
            if (succeeded) {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                // Only on success is the colour stored locally, so the next opening marks it as
                // the current colour. RESULT_OK is also set as the host activity's result.
                UserFunction.setUserColor(activity.getApplicationContext(), color);
                try {
                    activity.setResult(Activity.RESULT_OK);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }else{
                // A failure that produced no server message, such as an exception before the
                // message was read, falls back to a fixed error text.
                if (message == null) {
                    message = "مشکلی در تغییر رنگ پروفایل پیش آمده است";
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }

    }
}
