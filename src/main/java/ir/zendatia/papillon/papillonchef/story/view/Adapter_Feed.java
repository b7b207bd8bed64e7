/*
 * Binds a story feed to a RecyclerView: position 0 always shows the current user's record (`me`)
 * and each later position shows one entry of mFeedUsers, so the item count is the list size plus
 * one. The constructor seeds an initial `me` from UserSession and, when logged in, starts
 * StoryFeedTask and CurrentUserTask. Their results come back through the StoryFeedListener built
 * in setFeedListener, which replaces the list or `me` and notifies the adapter. Tapping an avatar
 * runs UserStoriesTask, whose GetUserStoriesListener opens Ac_View_Stories for a result. That
 * result is handed back to updateFeedFromIntent, which recomputes each user's h and i values and
 * rebinds.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.zendatia.papillon.papillonchef.story.create.Ac_Create_Story;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.FeedRefreshListener;
import ir.tapsell.plus.StoryFeedListener;
import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.StoryFeedUser;

import java.util.ArrayList;

public class Adapter_Feed extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types are derived only from position: 0 for the `me` row and 1 for every feed row.
     */
    private static final int VIEW_TYPE_ME = 0;
    private static final int VIEW_TYPE_FEED_USER = 1;

    private final LayoutInflater inflater;
    /**
     * Optional; when non-null, its method a is called after every feed list delivered through the
     * feed listener.
     */
    FeedRefreshListener mRefreshLayoutListener;
    private final Context ctx;
    private final Activity activity;
    private final Fragment fragment;
    /**
     * Backs positions 1 to n. It is replaced wholesale, not merged, by the feed listener and by
     * updateFeedFromIntent.
     */
    private ArrayList<StoryFeedUser> mFeedUsers;
    /**
     * Bound at position 0. It starts as getDefaultMe's record and is swapped out by the feed
     * listener or by updateFeedFromIntent.
     */
    private StoryFeedUser me;
    private StoryFeedListener mFeedListener;
    /**
     * Shown rows get wrap-content size with margins. Hidden rows also get a 0x0 size besides
     * View.GONE, and handleCommon restores these visible params on rebind.
     */
    private final FrameLayout.LayoutParams mVisibleLayoutParams;
    private final FrameLayout.LayoutParams mGoneLayoutParams;
    /**
     * Name colors: disableColor is used when a user's h equals 2, and notDisableColor for any
     * other h.
     */
    private final int disableColor;
    private final int notDisableColor;

    /**
     * Same as the full constructor with no refresh listener.
     */
    public Adapter_Feed(Context ctx, Activity activity, Fragment fragment, boolean needRefresh) {
        this(ctx, activity, fragment, needRefresh, null);
    }

    /**
     * mFeedUsers, me and mFeedListener are all set before the tasks start, because the tasks
     * report through mFeedListener and rows can be bound before any result arrives. When logged
     * out, no task runs, so only the initial `me` row is shown.
     */
    public Adapter_Feed(Context ctx, Activity activity, Fragment fragment, boolean needRefresh, FeedRefreshListener sl) {
        inflater = LayoutInflater.from(activity);
        this.ctx = ctx;
        this.activity = activity;
        this.fragment = fragment;
        this.mRefreshLayoutListener = sl;

        mVisibleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes left, top, right, bottom, so this gives 8dp on the left, 10dp top and
        // bottom, and 0 on the right.
        mVisibleLayoutParams.setMargins(AppUtils.dpToPx(8, ctx), AppUtils.dpToPx(10, ctx),
                0, AppUtils.dpToPx(10, ctx));

        mGoneLayoutParams = new FrameLayout.LayoutParams(0, 0);

        disableColor = Color.parseColor("#BDBDBD");
        notDisableColor = Color.parseColor("#828282");

        mFeedUsers = new ArrayList<>();
        me = getDefaultMe();
        setFeedListener();

        if (UserSession.isLoggedIn(ctx)) {
            // Both tasks run in parallel on the thread pool, so the feed list and the `me` record
            // may arrive in either order. needRefresh is only passed through to StoryFeedTask.
            new StoryFeedTask(ctx, mFeedListener, needRefresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new CurrentUserTask(ctx, mFeedListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the initial `me` from session values. With g false, handleMe wires the row tap to
     * story creation rather than the viewer. With h set to 2, the name is drawn in disableColor.
     */
    private StoryFeedUser getDefaultMe() {
        StoryFeedUser me = new StoryFeedUser();
        me.b = UserSession.getUsername(ctx);
        me.c = UserSession.getName(ctx);
        me.d = UserSession.getPicUrl(ctx);
        me.g = false;
        me.e = false;
        me.h = 2;
        me.i = 2;
        return me;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the `me` row even when the feed list is empty.
        return position == 0 ? VIEW_TYPE_ME : VIEW_TYPE_FEED_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ME:
                return new MeViewHolder(inflater.inflate(R.layout.story_view_feed_item_me, parent, false));
            case VIEW_TYPE_FEED_USER:
                return new FeedUserViewHolder(inflater.inflate(R.layout.story_view_feed_item, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Feed positions are shifted by one; for example, adapter position 3 reads mFeedUsers
        // index 2.
        if (position != 0) handleFeedUsers((FeedUserViewHolder) holder, position - 1);
        else handleMe((MeViewHolder) holder);
    }

    /**
     * Shared by both row types. Visibility and layout params are reset first because a recycled
     * holder may have been collapsed by handleFeedUsers. The avatar is loaded through the fragment
     * when one was given, and through the activity otherwise.
     */
    private void handleCommon(BaseStoryViewHolder holder, StoryFeedUser user) {
        holder.itemView.setLayoutParams(mVisibleLayoutParams);
        holder.itemView.setVisibility(View.VISIBLE);
        holder.displayName.setText(user.c);
        if (fragment != null)
            ImageLoader.LoadProfileImage(fragment, holder.profilePic, user.d);
        else
            ImageLoader.LoadProfileImage(activity, holder.profilePic, user.d);
    }

    private void handleFeedUsers(FeedUserViewHolder holder, int position) {
        StoryFeedUser user = mFeedUsers.get(position);
        // Only entries whose j equals 1 are drawn. Any other entry becomes a collapsed 0x0 row but
        // still counts in getItemCount and keeps its index.
        if (user.j == 1) {
            handleCommon(holder, user);
            if (user.h != 2) {
                holder.displayName.setTextColor(notDisableColor);
            } else {
                holder.displayName.setTextColor(disableColor);
            }
            // Same mapping as updateCircularImageState: for example, h 3 is drawn as state 3, and
            // h 5 is drawn as state 1.
            if (user.h != 5) {
                holder.profilePic.setState(user.h);
            } else {
                holder.profilePic.setState(1);
            }
            // Offline, a tap only plays the animation. Online and logged in, the ring is set to
            // state 1 (h becomes 1) while UserStoriesTask fetches with userType 1 and this list
            // index. Logged out, a D_LR dialog with a message is shown instead.
            holder.itemView.setOnClickListener(v -> {
                holder.profilePic.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_click));
                if (NetworkUtils.isOnline(activity)) {
                    if (UserSession.isLoggedIn(activity)) {
                        updateCircularImageState(user, holder.profilePic, 1);
                        new UserStoriesTask(ctx, user, 1, getUserStoriesListener(activity, 1, position, user.a, user, holder.profilePic), AppUtils.getScreenSize(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Dialog alertDialog = new D_LR(activity, "برای مشاهده استوری سایر کاربران باید وارد حساب خود شوید.\n" +
                                "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                        // The dialog is shown only when it has a window, after that window's
                        // background is made transparent.
                        if (alertDialog.getWindow() != null) {
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                        }
                    }
                }
            });
        } else {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(mGoneLayoutParams);
        }
    }

    /**
     * Name color and ring state follow me.h directly, without the 5-to-1 mapping that feed rows
     * use.
     */
    private void handleMe(MeViewHolder holder) {
        handleCommon(holder, me);

        if (me.h != 2) {
            holder.displayName.setTextColor(notDisableColor);
        } else {
            holder.displayName.setTextColor(disableColor);
        }
        holder.profilePic.setState(me.h);

        // Starts Ac_Create_Story when online and logged in. When logged out it shows a D_LR
        // dialog, and when offline it only plays the animation.
        View.OnClickListener sendStoryListener = v -> {
            v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_click));
            if (NetworkUtils.isOnline(ctx)) {
                if (UserSession.isLoggedIn(ctx)) {
                    Intent createStoryIntent = new Intent(activity, Ac_Create_Story.class);
                    activity.startActivity(createStoryIntent);
                } else {
                    Dialog alertDialog = new D_LR(activity, "برای ارسال استوری باید وارد حساب خود شوید.\n" +
                            "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                    if (alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();
                    }
                }
            }
        };

        // When g is true, a row tap opens the viewer with userType 3 and index 0, and the viewer
        // then receives a one-element list holding `me`. Otherwise the row tap creates a story.
        // The create button always creates a story either way.
        if (me.g) {
            holder.itemView.setOnClickListener(v -> {
                holder.profilePic.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_click));
                if (NetworkUtils.isOnline(activity)) {
                    if (UserSession.isLoggedIn(activity)) {
                        updateCircularImageState(me, holder.profilePic, 1);
                        new UserStoriesTask(ctx, me, 3, getUserStoriesListener(activity, 3, 0, me.a, me, holder.profilePic), AppUtils.getScreenSize(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Dialog alertDialog = new D_LR(activity, "برای مشاهده استوری سایر کاربران باید وارد حساب خود شوید.\n" +
                                "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                        if (alertDialog.getWindow() != null) {
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.show();
                        }
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(sendStoryListener);
        }
        holder.createStoryButton.setOnClickListener(sendStoryListener);
    }

    /**
     * a replaces `me` and rebinds only position 0. b replaces the whole feed list as given,
     * rebinds every row, then calls the refresh listener if one is set.
     */
    private void setFeedListener() {
        mFeedListener = new StoryFeedListener() {
            @Override
            public void a(StoryFeedUser me) {
                Adapter_Feed.this.me = me;
                notifyItemChanged(0);
            }

            @Override
            public void b(ArrayList feedUsers) {
                Adapter_Feed.this.mFeedUsers = feedUsers;
                notifyDataSetChanged();
                if (mRefreshLayoutListener != null)
                    mRefreshLayoutListener.a();
            }
        };
    }

    /**
     * Writes the state into user.h before drawing, so the model and the ring agree. Callers pass 1
     * while loading and user.i afterwards to restore. For example, with h and i both 3, a tap sets
     * h to 1, and success or failure sets it back to 3.
     */
    private void updateCircularImageState(StoryFeedUser user, CircularStoryImageView civ, int state) {
        user.h = state;
        // state 5 is displayed the same way as state 1
        civ.setState(user.h == 5 ? 1 : state);
    }

    /**
     * Builds one tap's callback, capturing the user type, list index, user id, user record and
     * ring view so the later result acts on the same ones.
     */
    private GetUserStoriesListener getUserStoriesListener
            (Activity activity, int userType, int userIndex, String userId, StoryFeedUser user, CircularStoryImageView circularStoryImageView) {
        return new GetUserStoriesListener() {
            @Override
            public void onStoriesFetched(String viewSessionId, ArrayList viewStories) {
                Intent viewStoryIntent = new Intent(activity, Ac_View_Stories.class);
                viewStoryIntent.putExtra("view_stories_session_id", viewSessionId);
                viewStoryIntent.putExtra("view_selected_user_type", userType);
                // Type 1 sends the whole feed list with userIndex as the starting entry. Any other
                // type sends a one-element list holding `me`.
                if (userType == 1)
                    viewStoryIntent.putExtra("view_stories_users", mFeedUsers);
                else {
                    ArrayList<StoryFeedUser> users = new ArrayList<>();
                    users.add(me);
                    viewStoryIntent.putExtra("view_stories_users", users);
                }
                viewStoryIntent.putExtra("view_stories_selected_user_index", userIndex);
                viewStoryIntent.putExtra("view_stories_selected_user_id", userId);
                viewStoryIntent.putExtra("view_stories_user_stories", viewStories);
                // The launch is posted to a Handler on the calling thread's looper and runs 50 ms
                // later.
                new Handler().postDelayed(() -> launchStories(user, circularStoryImageView, viewStoryIntent, activity), 50);
            }

            // Restores the ring from user.i, then starts the viewer for result with request code
            // 301. This happens only if there is no fragment or the fragment is still added, so
            // fragment hosts receive the result in the fragment. Any exception is logged and not
            // rethrown.
            private void launchStories(StoryFeedUser user, CircularStoryImageView circularStoryImageView, Intent viewStoryIntent, Activity activity) {
                try {
                    updateCircularImageState(user, circularStoryImageView, user.i);
                    if (fragment == null || fragment.isAdded()) {
                        if (fragment != null) fragment.startActivityForResult(viewStoryIntent, 301);
                        else activity.startActivityForResult(viewStoryIntent, 301);
                        activity.overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_no_exit);
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }

            @Override
            public void onFailed(String m) {
                // Restores the ring from i and shows the message through Alerts.show when one is
                // given.
                updateCircularImageState(user, circularStoryImageView, user.i);
                if (m != null) {
                    Alerts.show(ctx, m);
                }
            }
        };
    }

    /**
     * Recomputes h through StoryUtils.getStoryViewType and copies it into i, so later restores
     * from i use the new value.
     */
    private void updateUser(StoryFeedUser user, boolean res) {
        user.h = StoryUtils.getStoryViewType(user, res);
        user.i = user.h;
    }

    /**
     * Feed entries are recomputed with res false, while updateFeedFromIntent recomputes `me` with
     * res true.
     */
    private void updateUsers(ArrayList<StoryFeedUser> feedUsers) {
        for (int i = 0; i < feedUsers.size(); i++) {
            StoryFeedUser cu = feedUsers.get(i);
            updateUser(cu, false);
        }
    }

    @Override
    public int getItemCount() {
        return mFeedUsers.size() + 1;
    }

    /**
     * Expects the data returned by the viewer started with request code 301. A missing user type
     * reads as -1 and changes nothing. Type 1 recomputes and replaces the whole feed. Any other
     * type takes the first list element as the new `me` and rebinds position 0. Exceptions, such
     * as a failed cast or an empty list, are logged.
     */
    public void updateFeedFromIntent(Intent data) {
        try {
            int userType = data.getIntExtra("view_selected_user_type", -1);
            if (userType != -1) {
                ArrayList<StoryFeedUser> users = data.hasExtra("view_stories_users") ? (ArrayList<StoryFeedUser>) data.getSerializableExtra("view_stories_users") : null;
                if (users != null) {
                    if (userType == 1) {
                        updateUsers(users);
                        mFeedUsers = users;
                        notifyDataSetChanged();
                    } else {
                        updateUser(users.get(0), true);
                        me = users.get(0);
                        notifyItemChanged(0);
                    }
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Looks up the name text and the ring image by id, so both row layouts are expected to contain
     * these ids.
     */
    abstract static class BaseStoryViewHolder extends RecyclerView.ViewHolder {
        TextView displayName;
        CircularStoryImageView profilePic;

        BaseStoryViewHolder(@NonNull View itemView) {
            super(itemView);
            displayName = itemView.findViewById(R.id.tv_user_display_name);
            profilePic = itemView.findViewById(R.id.img_profile_pic);
        }
    }

    /**
     * Adds the create-story button, which handleMe always wires to the create action.
     */
    static class MeViewHolder extends BaseStoryViewHolder {
        View createStoryButton;

        MeViewHolder(@NonNull View itemView) {
            super(itemView);
            createStoryButton = itemView.findViewById(R.id.img_create_story);
        }
    }

    /**
     * Feed rows use only the shared name and ring views.
     */
    static class FeedUserViewHolder extends BaseStoryViewHolder {
        FeedUserViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
