/*
 * Lists users with an action button in each row whose meaning depends on mode: MODE_FOLLOW_ME
 * follows or unfollows, and any other mode blocks or unblocks. A tap starts FollowTask or
 * BlockUserTask with that row's views, or shows a login dialog to a user who is not signed in.
 * Tapping the name or avatar opens the profile for a result carrying the row position.
 * onProfileResult takes that returned data and writes the new state back into the list.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.BlockUserTask;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.FollowTask;
import ir.tapsell.plus.UserListItem;

import java.util.ArrayList;

class UserFollowAdapter extends RecyclerView.Adapter {
    private final ArrayList users;
    Activity activity;
    Fragment fragment;
    private final LayoutInflater inflater;
    /**
     * Every mode other than MODE_FOLLOW_ME takes the block branch, not only MODE_ALTERNATE.
     */
    public static int MODE_FOLLOW_ME = 1;
    public static int MODE_ALTERNATE = 2;
    Typeface typeface;
    private final int mode;

    /**
     * The typeface is loaded once and reused by every bind for the button label.
     */
    UserFollowAdapter(@NonNull Activity a, @Nullable Fragment f, @NonNull ArrayList u, int m) {
        inflater = LayoutInflater.from(a);
        activity = a;
        fragment = f;
        users = u;
        mode = m;
        typeface = AppUtils.getFontTypeFace(a);
    }

    static class UserFollowViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView points;
        TextView badge;
        ImageView avatar;
        TextView followText;
        ProgressBar progress;

        LinearLayout followButton;
        UserFollowViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.profile_tv_name);
            points = v.findViewById(R.id.profile_tv_points);
            badge = v.findViewById(R.id.tv_user_badge);
            avatar = v.findViewById(R.id.profile_img_user);
            followText = v.findViewById(R.id.profile_tv_followme);
            followButton = v.findViewById(R.id.profile_follow_me);
            progress = v.findViewById(R.id.progressBar_followme);
        }
    }

    /**
     * The tasks run on the thread-pool executor, so they run alongside other AsyncTasks instead of
     * waiting in the default serial queue. Each task gets the negated current flag as the state to
     * switch to, plus the holder's progress bar, label and button to update.
     */
    private void onFollowClick(UserListItem item, UserFollowViewHolder holder, View v) {
        if (UserSession.isLoggedIn(activity)) {

            if (mode == MODE_FOLLOW_ME)
                new FollowTask(
                        !item.h,
                        activity,
                        item.a,
                        holder.progress,
                        holder.followText,
                        holder.followButton,
                        item
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            else
                new BlockUserTask(
                        !item.i,
                        activity,
                        item,
                        holder.progress,
                        holder.followText,
                        holder.followButton
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        } else {
            D_LR dlg = new D_LR(activity, "برای دنبال کردن سایر کاربران باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
            // The dialog is shown only when it has a window, after that window's background is
            // made transparent.
            if (dlg.getWindow() != null) {
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dlg.show();
            }
        }
    }

    /**
     * position is the index at bind time and is sent back in the user_position extra. Request code
     * 304 goes through the fragment when one is present, so the result returns to the fragment
     * rather than the activity.
     */
    private void openUserProfile(UserListItem item, int position, View v) {
        Intent intent = new Intent(activity, Ac_UP.class);
        intent.putExtra("name", item.b);
        intent.putExtra("hid", item.a);
        intent.putExtra("pic_url", item.c);
        intent.putExtra("color", item.d);
        intent.putExtra("user_position", position);
        if (fragment != null) fragment.startActivityForResult(intent, 304);
        else activity.startActivityForResult(intent, 304);
    }

    public void bindUser(@NonNull UserFollowViewHolder holder, final int position) {
        final UserListItem item = (UserListItem) users.get(position);

        holder.name.setText(item.b);

        if (item.g != null) {
            holder.points.setText(item.g);
            holder.points.setVisibility(View.VISIBLE);
        } else {
            holder.points.setVisibility(View.GONE);
        }

        if (item.e != null) {
            holder.badge.setText(item.e);
            // ColorStateList.valueOf applies item.f as a single tint for every state.
            ViewCompat.setBackgroundTintList(holder.badge, ColorStateList.valueOf(item.f));
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // The current user's own row gets no action button.
        if (!item.a.equals(UserSession.getHid(activity))) {
            holder.followButton.setVisibility(View.VISIBLE);
            // Both branches set background, text, colour and weight, so a recycled holder never
            // keeps the other state's look.
            if (mode == MODE_FOLLOW_ME) {
                if (item.h) {
                    holder.followButton.setBackgroundResource(R.drawable.box_followed);
                    holder.followText.setText("دنبال می کنم");
                    holder.followText.setTextColor(Color.parseColor("#404040"));
                    holder.followText.setTypeface(typeface, Typeface.NORMAL);
                } else {
                    holder.followButton.setBackgroundResource(R.drawable.box_notfollowed);
                    holder.followText.setText("دنبال کن");
                    holder.followText.setTextColor(Color.WHITE);
                    holder.followText.setTypeface(typeface, Typeface.BOLD);
                }
            } else {
                if (item.i) {
                    holder.followButton.setBackgroundResource(R.drawable.box_followed);
                    holder.followText.setText("آنبلاک کن");
                    holder.followText.setTextColor(Color.parseColor("#404040"));
                    holder.followText.setTypeface(typeface, Typeface.NORMAL);
                } else {
                    holder.followButton.setBackgroundResource(R.drawable.box_notfollowed);
                    holder.followText.setText("بلاک کن");
                    holder.followText.setTextColor(Color.WHITE);
                    holder.followText.setTypeface(typeface, Typeface.BOLD);
                }
            }
        } else {
            holder.followButton.setVisibility(View.GONE);
        }
        // The tap target is followText, not the surrounding followButton. Listeners are rebuilt on
        // each bind because holders are reused.
        holder.followText.setOnClickListener(v -> onFollowClick(item, holder, v));
        View.OnClickListener pListener = v -> openUserProfile(item, position, v);
        holder.avatar.setOnClickListener(pListener);
        holder.name.setOnClickListener(pListener);
        // The avatar is always loaded through the activity, even when a fragment was given.
        ImageLoader.LoadProfileImage(activity, holder.avatar, item.c);
    }

    @NonNull
    @Override
    public UserFollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserFollowViewHolder(inflater.inflate(R.layout.c_user, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    /**
     * The position may be stale if the list changed while the profile was open, so the hid check
     * updates only the same user. A missing new_is_followed extra counts as false. Only item.h is
     * written, in either mode. Bad data, such as null or an out-of-range position, is caught and
     * recorded.
     */
    public void onProfileResult(Intent data) {
        // Updates the follow state returned from the profile screen
        try {
            int position = data.getIntExtra("user_position", -1);
            if (position == -1)
                return;

            String hid = data.getStringExtra("hid");
            boolean newFollowState = data.getBooleanExtra("new_is_followed", false);
            UserListItem item = (UserListItem) users.get(position);

            if (item.a.equals(hid)) {
                item.h = newFollowState;
                notifyItemChanged(position);
            }
        }
        catch (Exception e) {
            Logger.recordException(e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindUser((UserFollowViewHolder) holder, position);
    }
}
