/*
 * Shows a user's story highlights in a RecyclerView, with an optional create tile in front when
 * withCreateHighlight is set. A tap on a highlight sets its ring state to 1 and runs
 * StoryHighlightTask. On success the callback builds a StoryFeedUser entry for each highlight
 * whose e flag is clear and starts Ac_View_Stories at the tapped entry's index among those
 * entries. A long press opens a ChooseDialog whose options HighlightMenuListener handles. The
 * caller's highlights list is shared, and updateCircularImageState writes each StoryHighlight's d,
 * so ring states survive rebinding.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.tapsell.plus.StoryHighlightTask;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.ChooseDialog;
import ir.tapsell.plus.StoryHighlight;
import ir.tapsell.plus.StoryFeedUser;
import ir.tapsell.plus.HighlightChangeListener;

import java.util.ArrayList;

public class Adapter_StoryHighlights extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_CREATE_HIGHLIGHT = 0;
    private static final int VIEW_TYPE_HIGHLIGHT = 1;
    private final Context ctx;
    private final LayoutInflater inflater;
    private final ArrayList<StoryHighlight> highlights;
    private final String userHid;
    /**
     * Package-private because HighlightMenuListener reads it when building its intents and
     * HighlightTask.
     */
    final String userId;
    private final String userPicUrl;
    private final String userName;
    private final int highlightNameColor;
    private final boolean withCreateHighlight;
    /**
     * Package-private so HighlightMenuListener can start activities from it.
     */
    final Activity activity;
    /**
     * Read by HighlightDeleteListener when the delete task reports onClosed; a null listener there
     * would throw.
     */
    HighlightChangeListener onHighlightDeletedListener;


    /**
     * The activity serves as Context, inflater source and launcher. The highlights list is kept by
     * reference, so the caller's later edits to it show after a notify call.
     */
    public Adapter_StoryHighlights(Activity activity, ArrayList<StoryHighlight> highlights, String userId, String userHid, String userName, String userPicUrl, boolean withCreateHighlight, HighlightChangeListener onHighlightDeletedListener) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.ctx = activity;
        this.highlights = highlights;
        this.userId = userId;
        this.userHid = userHid;
        this.userName = userName;
        this.userPicUrl = userPicUrl;
        this.withCreateHighlight = withCreateHighlight;
        this.onHighlightDeletedListener = onHighlightDeletedListener;

        // One fixed grey for every name label, on both tile types.
        this.highlightNameColor = Color.parseColor("#828282");
    }
    /**
     * Builds the list fresh at click time, so it reflects the current e flags. Entries keep list
     * order, and toFeedUserIndex depends on that order to point at the right one. Every entry
     * carries the same owner fields plus the constants 2, 2 and 1; only n, o and p vary, copied
     * from a, b and c.
     */
    private ArrayList<StoryFeedUser> convertHighlightsToFeedUsers() {
        ArrayList<StoryFeedUser> feedUsers = new ArrayList<>();

        for (int i = 0; i < this.highlights.size(); i++) {
            // فقط هایلایت‌های موجود را اضافه کن
            if (!this.highlights.get(i).e) {
                StoryFeedUser feedUser = new StoryFeedUser();

                feedUser.a = this.userId;
                feedUser.b = this.userHid;
                feedUser.c = this.userName;
                feedUser.d = this.userPicUrl;
                feedUser.h = 2;
                feedUser.i = 2;
                feedUser.j = 1;
                feedUser.n = this.highlights.get(i).a;
                feedUser.o = this.highlights.get(i).b;
                feedUser.p = this.highlights.get(i).c;

                feedUsers.add(feedUser);
            }
        }

        return feedUsers;
    }

    /**
     * Counts the entries with a clear e flag before position, which gives the tapped highlight's
     * slot in convertHighlightsToFeedUsers. Example: e flags [false, true, false] and position 2
     * give index 1, the second feed entry. position must not exceed the list size.
     */
    private int toFeedUserIndex(int position) {
        int index = 0;
        for (int i = 0; i < position; i++) {
            if (!this.highlights.get(i).e) {
                index++;
            }
        }
        return index;
    }

    /**
     * position is an index into highlights, already shifted past the create tile, not an adapter
     * position.
     */
    private GetUserStoriesListener getUserStoriesListener(final Activity activity, final int position, final String userId, final StoryHighlight highlight, final CircularStoryImageView storyImage) {
        return new GetUserStoriesListener() {
            @Override
            public void onFailed(String msg) {
                // Leaves state 1 on failure so the ring stops showing progress.
                updateCircularImageState(highlight, storyImage, 2);

                // A null message fails without an alert.
                if (msg != null) {
                    Alerts.show(ctx, msg);
                }
            }

            @Override
            public void onStoriesFetched(String hid, ArrayList stories) {
                Intent intent = new Intent(activity, Ac_View_Stories.class);
                // Uses type 6 when the adapter shows the create tile and 5 otherwise.
                intent.putExtra("view_selected_user_type", withCreateHighlight ? 6 : 5);
                intent.putExtra("view_stories_users", convertHighlightsToFeedUsers());
                intent.putExtra("view_stories_selected_user_index", toFeedUserIndex(position));
                intent.putExtra("view_stories_selected_user_id", userId);
                intent.putExtra("view_stories_user_stories", stories);
                // Posts the launch 50 ms later instead of starting the activity inside the
                // callback.
                new Handler().postDelayed(() -> launchStoryViewer(highlight, storyImage, activity, intent), 50);
            }

            // Request code 302 is the code the host activity's onActivityResult gets back. Any
            // exception during launch is logged and swallowed, so the ring is already reset to 2.
            private void launchStoryViewer(StoryHighlight highlightContainer, CircularStoryImageView visualImage, Activity mainActivity, Intent storyIntent) {
                try {
                    updateCircularImageState(highlightContainer, visualImage, 2);
                    visualImage.setState(2);
                    mainActivity.startActivityForResult(storyIntent, 302);
                    mainActivity.overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_no_exit);
                } catch (Exception ignored) {
                    Logger.recordException(ignored);
                }
            }
        };
    }

    /**
     * The create tile always shows ring state 2. It opens Ac_AllStories with only user_id and
     * request code 303, the same code as HighlightMenuListener's first option, which also adds
     * highlight_id and highlight_name.
     */
    private void handleCreateHighlight(CreateHighlightViewHolder holder, int position) {
        holder.storyImage.setState(2);
        holder.nameText.setTextColor(highlightNameColor);

        holder.itemView.setOnClickListener(v -> {
            holder.storyImage.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_click));
            Intent intent = new Intent(activity, Ac_AllStories.class);
            intent.putExtra("user_id", userId);
            activity.startActivityForResult(intent, 303);
        });
    }

    /**
     * position indexes highlights directly; onBindViewHolder has already removed the create-tile
     * offset.
     */
    private void handleHighlight(HighlightViewHolder holder, int position) {
        final StoryHighlight highlight = highlights.get(position);

        // تنظیم محتوا
        holder.nameText.setText(highlight.b);
        holder.nameText.setTextColor(highlightNameColor);
        // Restores the state stored in d, so a ring left at 1 by an unfinished fetch still shows
        // it after recycling.
        holder.storyImage.setState(highlight.d);

        ImageLoader.LoadProfileImage(activity, holder.storyImage, highlight.c);

        // Click listener
        holder.itemView.setOnClickListener(v -> {
            // A highlight with e set stops here with a toast: no animation and no fetch.
            if (highlight.e) {
                Toast.makeText(activity, "استوری یافت نشد.", Toast.LENGTH_SHORT).show();
                return;
            }

            holder.storyImage.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_click));

            // If either check fails, nothing happens beyond the click animation.
            if (NetworkUtils.ensureConnected(activity) && UserSession.isLoggedIn(activity)) {
                // Set before the task starts; the GetUserStoriesListener callback sets it back to 2
                // on success or failure.
                updateCircularImageState(highlight, holder.storyImage, 1);

                StoryHighlightTask storyHighlightTask = new StoryHighlightTask(ctx, userId, highlight.a, getUserStoriesListener(activity, position, userId, highlight, holder.storyImage), AppUtils.getScreenSize(activity));
                storyHighlightTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Long click
        holder.itemView.setOnLongClickListener(v -> {
            try {
                // The menu listener gets the adapter itself, so it can reach activity, userId and
                // onHighlightDeletedListener.
                HighlightMenuListener listener = new HighlightMenuListener(this, highlight);

                Dialog dialog = new ChooseDialog(activity, "ویرایش لیست", "حذف لیست", listener);

                // The dialog is shown only when it has a window to make transparent.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }

    /**
     * Writes the model as well as the view, so a later rebind through handleHighlight shows the
     * same state.
     */
    private void updateCircularImageState(StoryHighlight highlight, CircularStoryImageView storyImage, int state) {
        highlight.d = state;
        storyImage.setState(state);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the create tile when enabled; an empty list then still shows one
        // tile.
        return withCreateHighlight ? highlights.size() + 1 : highlights.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!withCreateHighlight) {
            return VIEW_TYPE_HIGHLIGHT;
        }
        // The create tile is only ever at position 0.
        return position == 0 ? VIEW_TYPE_CREATE_HIGHLIGHT : VIEW_TYPE_HIGHLIGHT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CREATE_HIGHLIGHT:
                handleCreateHighlight((CreateHighlightViewHolder) holder, position);
                break;
            case VIEW_TYPE_HIGHLIGHT:
                // Removes the create-tile offset. Example: with the tile enabled, adapter position
                // 3 maps to highlights index 2; without it, position 3 stays 3.
                int highlightPosition = position - (withCreateHighlight ? 1 : 0);
                handleHighlight((HighlightViewHolder) holder, highlightPosition);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CREATE_HIGHLIGHT:
                return new CreateHighlightViewHolder(inflater.inflate(R.layout.story_create_highlight_item, parent, false));
            case VIEW_TYPE_HIGHLIGHT:
                return new HighlightViewHolder(inflater.inflate(R.layout.story_highlight_item, parent, false));
        }
        return null;
    }

    /**
     * Both layouts must use the ids img_highlight and tv_highlight_name, since both holders look
     * them up here.
     */
    static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        CircularStoryImageView storyImage;
        TextView nameText;

        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            storyImage = itemView.findViewById(R.id.img_highlight);
            nameText = itemView.findViewById(R.id.tv_highlight_name);
        }
    }

    static class CreateHighlightViewHolder extends BaseViewHolder {
        CreateHighlightViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class HighlightViewHolder extends BaseViewHolder {
        HighlightViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
