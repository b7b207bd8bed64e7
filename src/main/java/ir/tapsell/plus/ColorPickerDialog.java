/*
 * A dialog that lets the user pick one of nine preset profile colors from Logger.colors. Each tap
 * previews the color straight away on the host activity's header, tabs and status bar. The
 * positive button posts the chosen color to the server in a background task. On success the task
 * stores the color in UserSession and sets the activity result. On failure, cancel, or dismiss
 * without saving, the original color is put back. originalColor, selectedColor and saving are
 * shared by the click listeners, the dismiss and cancel listeners and the task. onCreate must run
 * before selectColor, because the circle fields are assigned there.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.zendatia.papillon.papillonchef.util.CircleView;

import java.util.HashMap;

import org.json.JSONObject;

public class ColorPickerDialog extends Dialog {
    public Activity activity;
    private CircleView colorView1;
    private CircleView colorView2;
    private CircleView colorView3;
    private CircleView colorView4;
    private CircleView colorView5;
    private CircleView colorView6;
    private CircleView colorView7;
    private CircleView colorView8;
    private CircleView colorView9;
    /**
     * Color read from UserSession in onCreate. It is restored after a cancel, after a dismiss
     * without saving, or after a failed save.
     */
    private String originalColor;
    /**
     * Color shown most recently. The save button and the dismiss listeners compare it with
     * originalColor to decide whether to send or revert.
     */
    private String selectedColor;
    /**
     * Set to true just before dismiss() on the save path, so the dismiss listener keeps the
     * preview while the request runs.
     */
    private boolean saving;

    ColorPickerDialog(Activity activity2) {
        super(activity2);
        this.activity = activity2;
    }

    /**
     * Posts one color on a pool thread and reports back through onPostExecute. success stays true
     * unless the server code is not 200 or the request throws.
     */
    private class ChangeColorTask extends AsyncTask {
        String color;
        String msg;
        boolean success = true;

        ChangeColorTask(String color2) {
            this.color = color2;
        }

        /**
         * The urls argument is not read and the method always returns null. The outcome is passed
         * to showResult through the msg and success fields instead.
         */
        protected String sendColor(String... urls) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("color", this.color);
                JSONObject output = HttpHelper.postWithParams("https://api.app.example/v1/user/change-color", params, ColorPickerDialog.this.activity);
                int outputCode = output.getInt("code");
                this.msg = output.getString("message");
                // A non-200 reply still leaves the server's message in msg, so that message is
                // what the failure toast shows.
                if (outputCode != 200) {
                    this.success = false;
                }
            } catch (Exception e) {
                // If the request throws, including when "code" or "message" is missing from the
                // reply, the save fails and msg may still be null.
                Logger.logSilently(e);
                this.success = false;
            }
            return null;
        }

        /**
         * The dialog is already dismissed when this runs. On success, -1 is Activity.RESULT_OK and
         * saving is left true.
         */
        protected void showResult(String responseMessage) {
            if (this.success) {
                Toast.makeText(ColorPickerDialog.this.activity.getApplicationContext(), this.msg, 1).show();
                UserSession.setColor(ColorPickerDialog.this.activity.getApplicationContext(), this.color);
                try {
                    ColorPickerDialog.this.activity.setResult(-1);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            } else {
                if (this.msg == null) {
                    // A fixed fallback text, used when no server message was read.
                    this.msg = "مشکلی در تغییر رنگ پروفایل پیش آمده است";
                }
                // Clears the flag and reapplies the original color, so the host screen no longer
                // shows the color that failed to save.
                ColorPickerDialog.this.saving = false;
                ColorPickerDialog.this.selectColor(ColorPickerDialog.this.originalColor);
                Toast.makeText(ColorPickerDialog.this.activity, this.msg, 1).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return sendColor((String[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            showResult((String) obj);
        }
    }

    /**
     * Marks only the circle whose preset equals the color, then applies the color to the host
     * activity's views. A color outside the presets marks no circle but is still applied. Colors
     * are hex strings without '#', and Color.parseColor throws IllegalArgumentException on a
     * malformed value.
     */
    private void selectColor(String color) {
        this.colorView1.setSelected(color.equals(Logger.colors[0]));
        this.colorView2.setSelected(color.equals(Logger.colors[1]));
        this.colorView3.setSelected(color.equals(Logger.colors[2]));
        this.colorView4.setSelected(color.equals(Logger.colors[3]));
        this.colorView5.setSelected(color.equals(Logger.colors[4]));
        this.colorView6.setSelected(color.equals(Logger.colors[5]));
        this.colorView7.setSelected(color.equals(Logger.colors[6]));
        this.colorView8.setSelected(color.equals(Logger.colors[7]));
        this.colorView9.setSelected(color.equals(Logger.colors[8]));
        this.selectedColor = color;
        int colorA = Color.parseColor("#" + color);
        this.activity.findViewById(R.id.profile_header).setBackgroundColor(colorA);
        ((TabLayout) this.activity.findViewById(R.id.tabs)).setBackgroundColor(colorA);
        float[] hsv = new float[3];
        Color.colorToHSV(colorA, hsv);
        // Lowering the HSV value by 20% darkens the status bar shade. For example, a value of 0.5
        // becomes 0.4, and hue and saturation stay the same.
        hsv[2] = hsv[2] * 0.8f;
        this.activity.getWindow().setStatusBarColor(Color.HSVToColor(hsv));
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView((int) R.layout.d_choosecolor);
        int width = this.activity.getResources().getDisplayMetrics().widthPixels;
        int height = this.activity.getResources().getDisplayMetrics().heightPixels;
        // The width is 90% of the screen width, unless that is more than 90% of the height, in
        // which case 55% is used. For 1080x2340 the width is 972. For 2340x1080, 2106 is more than
        // 972, so the width becomes 1287.
        int dft_width = (int) (((double) width) * 0.9d);
        if (dft_width > ((int) (((double) height) * 0.9d))) {
            dft_width = (int) (((double) width) * 0.55d);
        }
        if (getWindow() != null) {
            // -2 is WRAP_CONTENT, so the height follows the layout.
            getWindow().setLayout(dft_width, -2);
        }
        this.colorView1 = findViewById(R.id.color_1);
        this.colorView2 = findViewById(R.id.color_2);
        this.colorView3 = findViewById(R.id.color_3);
        this.colorView4 = findViewById(R.id.color_4);
        this.colorView5 = findViewById(R.id.color_5);
        this.colorView6 = findViewById(R.id.color_6);
        this.colorView7 = findViewById(R.id.color_7);
        this.colorView8 = findViewById(R.id.color_8);
        this.colorView9 = findViewById(R.id.color_9);
        // Fills each circle with its preset color, so Logger.colors needs at least nine entries.
        this.colorView1.setBackgroundColor(Color.parseColor("#" + Logger.colors[0]));
        this.colorView2.setBackgroundColor(Color.parseColor("#" + Logger.colors[1]));
        this.colorView3.setBackgroundColor(Color.parseColor("#" + Logger.colors[2]));
        this.colorView4.setBackgroundColor(Color.parseColor("#" + Logger.colors[3]));
        this.colorView5.setBackgroundColor(Color.parseColor("#" + Logger.colors[4]));
        this.colorView6.setBackgroundColor(Color.parseColor("#" + Logger.colors[5]));
        this.colorView7.setBackgroundColor(Color.parseColor("#" + Logger.colors[6]));
        this.colorView8.setBackgroundColor(Color.parseColor("#" + Logger.colors[7]));
        this.colorView9.setBackgroundColor(Color.parseColor("#" + Logger.colors[8]));
        String color = UserSession.getColor(this.activity);
        // Both values start out equal, so saving and reverting are skipped until a different
        // circle is tapped.
        this.originalColor = color;
        this.selectedColor = color;
        // Only marks the stored color's circle and does not call selectColor, so the host views
        // are left as they are when the dialog opens.
        if (color.equals(Logger.colors[0])) {
            this.colorView1.setSelected(true);
        } else if (this.originalColor.equals(Logger.colors[1])) {
            this.colorView2.setSelected(true);
        } else if (this.originalColor.equals(Logger.colors[2])) {
            this.colorView3.setSelected(true);
        } else if (this.originalColor.equals(Logger.colors[3])) {
            this.colorView4.setSelected(true);
        } else if (this.originalColor.equals(Logger.colors[4])) {
            this.colorView5.setSelected(true);
        } else if (this.originalColor.equals(Logger.colors[5])) {
            this.colorView6.setSelected(true);
        } else if (this.originalColor.equals(Logger.colors[6])) {
            this.colorView7.setSelected(true);
        } else if (this.originalColor.equals(Logger.colors[7])) {
            this.colorView8.setSelected(true);
        } else if (this.originalColor.equals(Logger.colors[8])) {
            this.colorView9.setSelected(true);
        }
        // Each tap applies the color to the activity at once, not only inside the dialog.
        this.colorView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.this.selectColor(Logger.colors[0]);
            }
        });
        this.colorView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.this.selectColor(Logger.colors[1]);
            }
        });
        this.colorView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.this.selectColor(Logger.colors[2]);
            }
        });
        this.colorView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.this.selectColor(Logger.colors[3]);
            }
        });
        this.colorView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.this.selectColor(Logger.colors[4]);
            }
        });
        this.colorView6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.this.selectColor(Logger.colors[5]);
            }
        });
        this.colorView7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.this.selectColor(Logger.colors[6]);
            }
        });
        this.colorView8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.this.selectColor(Logger.colors[7]);
            }
        });
        this.colorView9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.this.selectColor(Logger.colors[8]);
            }
        });
        // Android dismisses after a cancel, so both listeners run. After the first revert,
        // selectedColor equals originalColor, which turns the second check into a no-op.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public void onCancel(DialogInterface dialog) {
                if (!ColorPickerDialog.this.saving && !ColorPickerDialog.this.originalColor.equals(ColorPickerDialog.this.selectedColor)) {
                    ColorPickerDialog.this.selectColor(ColorPickerDialog.this.originalColor);
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialog) {
                if (!ColorPickerDialog.this.saving && !ColorPickerDialog.this.originalColor.equals(ColorPickerDialog.this.selectedColor)) {
                    ColorPickerDialog.this.selectColor(ColorPickerDialog.this.originalColor);
                }
            }
        });
        // Only dismisses; the dismiss listener does the revert.
        findViewById(R.id.tv_negetive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ColorPickerDialog.this.dismiss();
            }
        });
        findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no connection the dialog stays open and nothing is sent. With an unchanged
                // color it closes without a request.
                if (NetworkUtils.ensureConnected(ColorPickerDialog.this.activity)) {
                    if (!ColorPickerDialog.this.originalColor.equals(ColorPickerDialog.this.selectedColor)) {
                        // Set before dismiss() below, so that the dismiss listener does not undo
                        // the preview that is being saved.
                        ColorPickerDialog.this.saving = true;
                        new ChangeColorTask(ColorPickerDialog.this.selectedColor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                    ColorPickerDialog.this.dismiss();
                }
            }
        });
    }
}
