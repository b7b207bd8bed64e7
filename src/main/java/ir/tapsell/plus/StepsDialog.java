/*
 * Shows a dialog listing a recipe's preparation steps, each with an image to tap for sending a
 * photo of that step. Step texts are read from the passed TextViews each time a row is shown, and
 * rows are numbered from one. Tapping an image opens the login dialog for a logged-out user.
 * Otherwise it starts the upload activity with the recipe id, title, step number and step text.
 * onCreate sizes the dialog to the screen and hides the loading view and the send image from the
 * layout.
 */
package ir.tapsell.plus;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_UploadPicture;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.ArrayList;

public class StepsDialog extends Dialog {
    /**
     * Serves as the context for screen metrics, inflation and the login dialog, and starts the
     * upload activity.
     */
    public Activity owner;
    /**
     * Source of step text: the list shows one row per view and reads its text each time a row is
     * bound or tapped.
     */
    private ArrayList<TextView> stepViews;
    private String hid;
    private String name;

    public StepsDialog(Activity a, String hid, ArrayList<TextView> stepViews, String recipeTitle) {
        super(a);
        this.owner = a;
        this.stepViews = stepViews;
        this.hid = hid;
        this.name = recipeTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_spics);

        // Calculate 95% width
        DisplayMetrics metrics = owner.getResources().getDisplayMetrics();
        // For example, a 1080 by 1920 portrait screen gives a width of 1026. On a 1920 by 1080
        // landscape screen the width would be 1824, which exceeds the height of 1026, so it
        // becomes 1056 instead.
        int width = (int) (metrics.widthPixels * .95);
        int height = (int) (metrics.heightPixels * .95);
        if (width > height) {
            width = (int) (metrics.widthPixels * .55);
        }
        if (getWindow() != null) {
            // Only the width is fixed; the height wraps the content.
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT); // Width, Height
        }

        // Setup UI
        ((TextView) findViewById(R.id.tv_title)).setText("\u0627\u0631\u0633\u0627\u0644 \u062a\u0635\u0648\u06cc\u0631 \u0645\u0631\u0627\u062d\u0644 \u062a\u0647\u06cc\u0647");
        ((TextView) findViewById(R.id.tv_exp_send)).setVisibility(View.VISIBLE);
        // The layout's send image is hidden, and the explanation text above is shown in its place.
        findViewById(R.id.img_send).setVisibility(View.GONE);

        // Setup Steps list
        ListView list = findViewById(R.id.listview_comments);
        list.setAdapter(new StepsAdapter());

        // The steps are already in memory, so the loading indicator is hidden immediately.
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }

    private class StepsAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        StepsAdapter() {
            Context ctx = owner;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count follows the passed list; getItem and getItemId carry no data because
            // rows read stepViews by position.
            return stepViews.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View oldView, ViewGroup parent) {
            View view;
            StepViewHolder holder;
            // Reuses a recycled row and its holder when one is given, which avoids repeated
            // inflation and view lookups.
            if (oldView == null) {
                view = inflater.inflate(R.layout.b_steps_withimgs, parent, false);
                holder = new StepViewHolder();
                holder.stepText = view.findViewById(R.id.tv_step);
                holder.stepImage = view.findViewById(R.id.img_steps);
                view.setTag(holder);
            } else {
                view = oldView;
                holder = (StepViewHolder) view.getTag();
            }

            holder.stepImage.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so a recycled row's image acts on the step now
            // at position i.
            holder.stepImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Ask the user to log in first if logged out
                        if (!UserSession.isLoggedIn(owner)){
                            // The login dialog is shown only when it has a window, and that
                            // window's background is made transparent first.
                            Dialog loginDialog = new D_LR(owner, "\u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u062a\u0635\u0627\u0648\u06cc\u0631 \u0645\u0631\u0627\u062d\u0644 \u062a\u0647\u06cc\u0647 \u0628\u0627\u06cc\u062f \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u062e\u0648\u062f \u0634\u0648\u06cc\u062f.\n\u0627\u06af\u0631 \u0642\u0628\u0644\u0627 \u0639\u0636\u0648 \u0634\u062f\u0647 \u0627\u06cc\u062f \u0628\u0627 \u0644\u0645\u0633 \u0648\u0631\u0648\u062f\u060c \u0627\u062f\u0627\u0645\u0647 \u062f\u0647\u06cc\u062f \u062f\u0631 \u063a\u06cc\u0631 \u0627\u06cc\u0646\u0635\u0648\u0631\u062a \u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0632\u06cc\u0646\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0639\u0636\u0648 \u0634\u0648\u06cc\u062f.");
                            if (loginDialog.getWindow() != null) {
                                loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                loginDialog.show();
                            }
                        }
                        else {
                            Intent iupload = new Intent(owner, Ac_UploadPicture.class);
                            iupload.putExtra("hid", hid);
                            iupload.putExtra("name", name);
                            iupload.putExtra("stepnum", i + 1); // i+1 because it is called the 'step number' and we index from 1 on that
                            // The text is read from the source view at tap time, not from the
                            // row's own TextView.
                            iupload.putExtra("step", stepViews.get(i).getText().toString());
                            owner.startActivity(iupload);
                        }
                }
            });

            // For example, position 0 shows the formatted number 1, then " - ", then that step's
            // text.
            holder.stepText.setText(NumberFormatter.format(i + 1) + " - " + stepViews.get(i).getText());

            return view;
        }

        class StepViewHolder {
            TextView stepText;
            ImageView stepImage;
        }
    }
}
