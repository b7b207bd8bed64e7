/*
 * Options dialog for a story being viewed. onCreate sizes the window and asks for fullscreen,
 * immersive where available. It shows delete and settings entries when the logged-in user's HID
 * matches ownerHid, or a report entry otherwise. A pause/resume entry is always shown, and its
 * click hands the paused flag from the constructor to the listener. Every entry dismisses the
 * dialog after acting.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.story.StoryHelper;

import java.util.HashMap;

public class D_StoryMore extends Dialog {

    public Activity activity;
    /**
     * Only the "id" entry is read here, as the story id passed to both the delete and the report
     * calls.
     */
    private HashMap<String, String> storyData;
    /**
     * ownerHid is compared with the logged-in user's HID to decide ownership; storyOwnerId is used
     * only by the report call.
     */
    private String ownerHid, storyOwnerId;
    private boolean paused, reportable;
    private StoryMoreListener listener;

    D_StoryMore(Activity a, HashMap<String, String> storyData, String ownerHid, String storyOwnerId, boolean paused, boolean reportable, StoryMoreListener listener) {
        super(a);
        activity = a;
        this.storyData = storyData;
        this.ownerHid = ownerHid;
        this.storyOwnerId = storyOwnerId;
        this.paused = paused;
        this.reportable = reportable;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_view_d_more);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width is 80% of the screen width unless that exceeds 80% of the height: for 1080x1920 it
        // stays 864, while for 1920x1080 the 1536 exceeds 864, so it becomes 55%, which is 1056.
        int width = (int) (0.80 * dm.widthPixels);
        if (width > (int) (0.80 * dm.heightPixels)) {
            width = (int) (0.55 * dm.widthPixels);
        }
        if (getWindow() != null) {
            try {
                getWindow().setLayout(
                        width,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int uiOptions;
                // Immersive and sticky-immersive flags are added only from API 19; older versions
                // get the plain fullscreen and stable-layout flags.
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            } catch (Exception e) {
                // Any failure while sizing or setting UI flags is logged silently, so the dialog
                // still shows with its default size and UI mode.
                Logger.logSilently(e);
            }
        }

        final Typeface font = AppUtils.getFontTypeFace(activity);
        // Ownership needs both a logged-in user and an exact HID match; a logged-out viewer always
        // lands in the report branch.
        if (UserFunction.isUserLoggedIn(activity) && UserFunction.getUserHID(activity).equals(ownerHid)) {
            findViewById(R.id.tv_report).setVisibility(View.GONE);
            TextView tv = findViewById(R.id.tv_delete);
            tv.setTypeface(font);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is handed on to the delete confirmation, and this menu is
                    // dismissed right away without waiting for that dialog.
                    StoryHelper.deleteStory_AlertDialog(storyData.get("id"), activity, listener);
                    dismiss();
                }
            });

            tv = findViewById(R.id.tv_story_settings);
            tv.setTypeface(font);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings entry only shows a notice and closes the menu.
                    Alerts.show(activity, "در نسخه های بعدی فعال می شود");
                    dismiss();
                }
            });
        } else {
            findViewById(R.id.tv_delete).setVisibility(View.GONE);
            findViewById(R.id.tv_story_settings).setVisibility(View.GONE);

            TextView tv = findViewById(R.id.tv_report);
            tv.setTypeface(font);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation alert is shown as soon as reportStory returns, without
                    // checking any outcome of that call.
                    StoryHelper.reportStory(activity, storyOwnerId, storyData.get("id"), reportable);
                    Alerts.show(activity, "گزارش شما ارسال شد.");
                    dismiss();
                }
            });
        }


        TextView tv = findViewById(R.id.tv_pause_or_resume);
        tv.setTypeface(font);
        // The label depends on paused (a paused story is offered continuing, a playing one
        // pausing), and the same unchanged flag is handed to the listener, which decides the
        // actual action.
        if (paused) {
            tv.setText("ادامه پخش");

        } else {
            tv.setText("توقف پخش");
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPauseOrResume(paused);
                dismiss();
            }
        });
    }
}
