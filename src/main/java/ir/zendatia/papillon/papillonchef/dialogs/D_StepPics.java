/*
 * Dialog that lists a recipe's steps together with any picture users sent for each step, plus a
 * button for sending new step pictures. The step texts come from the stepViews TextViews handed
 * in. LoadStepsTask fetches the pictures from the recipe-steps endpoint for recipeHid into
 * stepData. onCreate sizes the window, starts the task and wires the send button. When the task
 * finishes, onPostExecute attaches StepsAdapter, which builds one row per step view and looks up
 * that step's picture in stepData by its one-based number.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.tapsell.plus.MediaPostUtils;
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_Picture;
import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class D_StepPics extends android.app.Dialog {

    public Activity activity;
    Typeface font;
    private String recipeHid;
    private String recipeName;
    /**
     * Supplies both the row count and the text of each row, and is forwarded unchanged to
     * D_StepPics_Edit.
     */
    private ArrayList<TextView> stepViews;
    /**
     * Holds one map per picture from the server. It is filled in the background step and read by
     * the adapter only after onPostExecute attaches it.
     */
    private ArrayList<HashMap<String, String>> stepData;

    public D_StepPics(Activity activity, String recipeHid, ArrayList<TextView> stepViews, String recipeName) {
        super(activity);
        this.activity = activity;
        this.stepViews = stepViews;
        this.recipeHid = recipeHid;
        this.recipeName = recipeName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //////////////////////////////////////////////////////////////////////////// onvan tanzim
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_spics);
        ///////////////////////////////////////// arza va toul
        DisplayMetrics display = this.activity.getResources().getDisplayMetrics();
        // Width is 95% of the screen width, reduced to 55% in landscape (for example, 1920x1080
        // gives 1056), and the height wraps the content.
        int width = (int) (display.widthPixels * 0.95);
        int height = (int) (display.heightPixels * 0.95);
        if (width > height) width = (int) (display.widthPixels * 0.55);
        if (getWindow() != null) {
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ///////////////////////////////// tanzimat
        font = AppUtils.getFontTypeFace(activity);

        (new LoadStepsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(font);
        View img_send = findViewById(R.id.img_send);
        // Login is checked on each tap. A logged-in user gets D_StepPics_Edit with this dialog's
        // recipe and steps; anyone else gets D_LR with the sign-in message.
        img_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserFunction.isUserLoggedIn(activity)) {
                    Dialog pc = new D_StepPics_Edit(activity, recipeHid, stepViews, recipeName);
                    // The transparent background is applied, and the dialog shown, only when it
                    // has a window.
                    if (pc.getWindow() != null) {
                        pc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        pc.show();
                    }
                } else {
                    String msg = "برای ارسال تصاویر مراحل تهیه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.";
                    Dialog login_register = new D_LR(activity, msg);
                    if (login_register.getWindow() != null) {
                        login_register.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        login_register.show();
                    }
                }
            }
        });

    }

    private class LoadStepsTask extends AsyncTask<String, String, String> {
        boolean ok = true;
        /**
         * Server status. Any value other than 1 leaves stepData empty while ok stays true, so the
         * list still shows every step, just without pictures.
         */
        int success = 0;

        @Override
        protected String doInBackground(String... url) {
            // Recreated on each run of the background step, so maps from an earlier run are never
            // mixed in.
            stepData = new ArrayList<>();

            JSONObject json;
            try {
                String param1 = "https://api.cookbook.example/310/pic/recipe-steps/@rec_hid".replace("@rec_hid", recipeHid);
                HashMap<String, String> jso = null;
                // No parameter map is passed (jso is null). The success and pictures fields of the
                // result drive the rest of the loop.
                json = JSONParser.get(param1, jso, true, activity);
                success = json.getInt("success");
                if (success == 1) {
                    JSONArray steps = json.getJSONArray("pictures");
                    // looping through all pictures
                    for (int i = 0; i < steps.length(); i++) {
                        JSONObject c = steps.getJSONObject(i);
                        // Storing each json item in variable
                        //////////////////// eseghat be variable
                        HashMap map = new HashMap<>();
                        // approved_date is kept as the raw string and also parsed by
                        // Helper.stringToDate into ptdate.
                        map.put("approved_date", c.getString("approved_date"));
                        // date register
                        map.put("ptdate", Helper.stringToDate(c.getString("approved_date")));
                        ///////////////
                        map.put("caption", c.getString("caption"));
                        map.put("cm_allowed", c.getString("cm_allowed"));
                        map.put("hid", c.getString("hid"));
                        // media is optional: a missing field is logged and the key is left out,
                        // whereas any other missing field throws and ends the whole load.
                        try {
                            map.put("media", c.getString("media"));
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                        map.put("like_num", c.getString("like_num"));
                        map.put("comment_num", c.getString("comment_num"));
                        Logger.logTodo();
                        map.put("name", c.getString("name"));
                        map.put("url", c.getString("url"));
                        map.put("recipe_step", c.getString("recipe_step"));
                        // share_url is derived from the picture's hid through MediaPostUtils
                        // instead of being read from the JSON.
                        map.put("share_url", MediaPostUtils.buildMediaUrl(c.getString("hid"), 1));
                        // Each picture's sender sits in a nested user object, whose fields become
                        // the u_-prefixed keys.
                        JSONObject user = c.getJSONObject("user");
                        map.put("u_name", user.getString("name"));
                        map.put("u_hid", user.getString("hid"));
                        map.put("u_color", user.getString("color"));
                        map.put("u_pic_url", user.getString("pic_url"));
                        stepData.add(map);
                    }
                }
            } catch (JSONException e) {
                // A JSON error is logged, while any other exception only clears ok. Maps collected
                // before the failure remain in stepData but are never displayed.
                Logger.logSilently(e);
                ok = false;
            } catch (Exception e) {
                ok = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result_pre) {
            // On failure no adapter is set, so the list stays empty; the loading overlay is hidden
            // in both cases.
            if (ok) {
                ListView lv = findViewById(R.id.listview_comments);
                lv.setAdapter(new StepsAdapter());
            }
            findViewById(R.id.ll_loading).setVisibility(View.GONE);
        }
    }

    private class StepsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        StepsAdapter() {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Rows follow the step views, not the pictures, so steps without a picture still
            // appear and pictures whose step number exceeds the step count are never shown.
            return stepViews.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public View getView(final int position, View zhid, ViewGroup parent) {
            //////////////////////////////// elmha
            StepsAdapter.ViewHolder holder;
            final View view;
            // A new row caches its text and image views in its tag; a recycled row reads them back
            // instead of searching again.
            if (zhid == null) {
                view = inflater.inflate(R.layout.b_steps_withimgs, parent, false);
                holder = new StepsAdapter.ViewHolder();
                holder.stepText = view.findViewById(R.id.tv_step);
                holder.stepImage = view.findViewById(R.id.img_steps);
                view.setTag(holder);
            } else {
                view = zhid;
                holder = (StepsAdapter.ViewHolder) view.getTag();
            }
            ///////////////////////////////  mohtava
            final int s = position + 1;
            final HashMap<String, String> step = getStepData(s);
            if (step != null) {
                holder.stepImage.setVisibility(View.VISIBLE);
                // Tapping the picture opens Ac_Picture with that picture's hid and the recipe's
                // hid.
                ImageLoader.LoadImage(activity, holder.stepImage, step.get("url"), R.drawable.defpic, false);
                holder.stepImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent to = new Intent(activity, Ac_Picture.class);
                        to.putExtra("hid", step.get("hid"));
                        to.putExtra("recipe_hid", recipeHid);
                        activity.startActivity(to);
                    }
                });
            } else {
                // A recycled row may still carry an earlier row's image and listener, so both are
                // reset when this step has no picture.
                holder.stepImage.setVisibility(View.GONE);
                holder.stepImage.setOnClickListener(null);
            }
            // Row text is the formatted step number, " - ", and the step view's current text, read
            // at the time the row is drawn.
            holder.stepText.setText(NumberFormatter.format(s) + " - " + stepViews.get(position).getText());
            holder.stepText.setTypeface(font);
            ////////////////////////////// bargashat
            return view;
        }

        /**
         * Linear scan that returns the first picture whose recipe_step equals step, or null. When
         * several pictures share a step, only the earliest in server order is shown.
         */
        private HashMap<String, String> getStepData(int step) {
            for (int i = 0; i < stepData.size(); i++) {
                if (Integer.parseInt(stepData.get(i).get("recipe_step")) == step) {
                    return stepData.get(i);
                }
            }
            return null;
        }

        class ViewHolder {
            TextView stepText;
            ImageView stepImage;
        }
    }

}
