/*
 * Options dialog for a single story during playback. onCreate sizes the window, compares the
 * logged-in user's id with ownerId to decide which actions are visible, and labels the
 * pause/resume button from isPlaying. Each action handler hands off to StoryUtils, Alerts or a
 * highlights bottom sheet and then dismisses the dialog. storyMoreListener receives the delete
 * flow, is passed on to the bottom sheet, and gets the pause or resume calls.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.tapsell.plus.StoryHighlight;
import ir.tapsell.plus.UserStory;
import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.StoryDeleteListener;

import java.util.ArrayList;

public class StoryMoreDialog extends Dialog {
    public Activity activity;
    /**
     * Compared with the session's id in onCreate to choose owner or viewer actions.
     */
    private final String ownerId;
    private final String userId;
    private final UserStory story;
    private final boolean isPlaying;
    /**
     * Forwarded unchanged to the report call.
     */
    private final boolean anonymous;
    private final StoryDeleteListener storyMoreListener;

    StoryMoreDialog(Activity a, UserStory story, String ownerId, String userId, boolean isPlaying, boolean anonymous, StoryDeleteListener storyMoreListener) {
        super(a);
        activity = a;
        this.story = story;
        this.ownerId = ownerId;
        this.userId = userId;
        this.isPlaying = isPlaying;
        this.anonymous = anonymous;
        this.storyMoreListener = storyMoreListener;
    }

    private void onDeleteClick(View v){
        // The confirmation gets the listener, so the result of the delete is reported through it
        // after this dialog has already closed.
        StoryUtils.showDeleteConfirm(story.a, activity, this.storyMoreListener);
        dismiss();
    }

    private static void onHighlightSelected(StoryHighlight highlight){

    }

    private void onAddToHighlightsClick(View v){
        // The selection callback is a no-op, so picking a highlight has no effect here beyond what
        // the bottom sheet itself does.
        BottomSheetFragment_Highlights.HighlightSelectedListener listener = StoryMoreDialog::onHighlightSelected;

        ArrayList<StoryHighlight> tmpHighlights = new ArrayList<>();
        // The sheet starts with an empty highlight list and 0. This story's id is passed here and
        // also as the only selected id below.
        BottomSheetFragment_Highlights frag = new BottomSheetFragment_Highlights(activity,
                userId, 0, story.a, tmpHighlights,listener);

        ArrayList<String> selectedStoriesIds = new ArrayList<>();
        selectedStoriesIds.add(story.a);

        frag.setSelectedStoriesIds(selectedStoriesIds);
        frag.setStoryMoreListener(storyMoreListener);
        FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.remove(frag);
        frag.show(transaction, frag.getTag());
        dismiss();
        // After the sheet opens, the listener gets true, the same value the pause/resume button
        // sends while a story is playing.
        storyMoreListener.onPauseOrResume(true);
    }

    private void onStorySettingsClick(View v){
        Alerts.show(activity, "در نسخه های بعدی فعال می شود");
        dismiss();
    }

    private void onReportClick(View v){
        // The report is recorded with the anonymous flag before the confirmation alert is shown.
        StoryUtils.recordStatWithType(activity, userId, story.a, anonymous);
        Alerts.show(activity, "گزارش شما ارسال شد.");
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_view_d_more);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The window takes 80% of the screen width. In landscape that is narrowed to 55%: on a
        // 2340x1080 screen, 1872 exceeds 864, so the width becomes 1287. On a 1080x2340 screen,
        // 864 is kept.
        int width = (int) (displayMetrics.widthPixels * 0.80);
        int height = (int) (displayMetrics.heightPixels * 0.80);

        if (width > height){
            width = (int) (displayMetrics.widthPixels * 0.55);
        }


        if(getWindow() != null){
            try{
                // The height wraps its content. The computed height is used only for the
                // orientation test above.
                getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                // These flags keep the layout fullscreen and hide the status bar while the dialog
                // is shown.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            catch (Exception e){
                Logger.logSilently(e);
            }
        }


        // Only a logged-in user whose id equals ownerId sees delete and add-to-highlights.
        // Everyone else sees only report. Story settings is hidden in both branches.
        if (UserSession.isLoggedIn(activity) && UserSession.getHid(activity).equals(ownerId)){
            ((TextView) findViewById(R.id.tv_report)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_story_settings)).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.tv_delete)).setOnClickListener(this::onDeleteClick);
            ((TextView) findViewById(R.id.tv_add_to_highlights)).setOnClickListener(this::onAddToHighlightsClick);
            ((TextView) findViewById(R.id.tv_story_settings)).setOnClickListener(this::onStorySettingsClick);
        } else{
            ((TextView) findViewById(R.id.tv_delete)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_story_settings)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_add_to_highlights)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_report)).setOnClickListener(this::onReportClick);
        }


        TextView main_tv = ((TextView) findViewById(R.id.tv_pause_or_resume));

        // The label reflects the current state: stop while playing, continue while paused.
        if (isPlaying){
            main_tv.setText("توقف پخش");
        }
        else{
            main_tv.setText("ادامه پخش");
        }

        main_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPlaying is passed unchanged, so the listener decides whether to pause or
                // resume.
                storyMoreListener.onPauseOrResume(isPlaying);
                dismiss();
            }
        });
    }
}
