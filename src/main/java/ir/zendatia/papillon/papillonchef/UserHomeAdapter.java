/*
 * Shows users as cards with name, optional points and badge, and avatar; tapping a card opens that
 * user's profile. Unlike the follow list, it has no action button and starts the profile without
 * asking for a result.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.UserListItem;

import java.util.ArrayList;

class UserHomeAdapter extends RecyclerView.Adapter {
    ArrayList users;
    /**
     * Holds the same object as activity.
     */
    Context context;
    Activity activity;
    Fragment fragment;
    private final LayoutInflater inflater;

    UserHomeAdapter(@NonNull Activity a, @Nullable Fragment f, @NonNull ArrayList u) {
        inflater = LayoutInflater.from(a);
        context = a;
        activity = a;
        fragment = f;
        users = u;
    }

    static class UserHomeViewHolder extends RecyclerView.ViewHolder {
        View cardView;
        TextView name;
        TextView points;
        TextView badge;
        ImageView avatar;

        UserHomeViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_user_name);
            points = v.findViewById(R.id.tv_user_points);
            badge = v.findViewById(R.id.tv_user_badge);
            avatar = v.findViewById(R.id.img_user_pic);
            cardView = v.findViewById(R.id.card_view);
        }
    }

    /**
     * Passes the name, hid, pic_url and color extras. No position is sent because nothing is read
     * back.
     */
    private void openUserProfile(UserListItem item, View v) {
        Intent intent = new Intent(activity, Ac_UP.class);
        intent.putExtra("name", item.b);
        intent.putExtra("hid", item.a);
        intent.putExtra("pic_url", item.c);
        intent.putExtra("color", item.d);
        activity.startActivity(intent);
    }

    public void bindUser(@NonNull UserHomeViewHolder holder, final int position) {
        final UserListItem item = (UserListItem) users.get(position);

        holder.name.setText(item.b);

        // Null points or a null badge hide the view with GONE. Both branches run on every bind, so
        // a recycled card never shows the previous user's values.
        if (item.g != null) {
            holder.points.setText(item.g);
            holder.points.setVisibility(View.VISIBLE);
        } else {
            holder.points.setVisibility(View.GONE);
        }

        if (item.e != null) {
            holder.badge.setText(item.e);
            // ColorStateList.valueOf applies item.f as one tint for every state.
            ViewCompat.setBackgroundTintList(holder.badge, ColorStateList.valueOf(item.f));
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // The whole card is the click target, set again on each bind because holders are reused.
        View.OnClickListener pListener = v -> openUserProfile(item, v);
        holder.cardView.setOnClickListener(pListener);

        // When a fragment is given, the image load goes through it instead of the activity.
        if (fragment != null)
            ImageLoader.LoadProfileImage(fragment, holder.avatar, item.c);
        else
            ImageLoader.LoadProfileImage(activity, holder.avatar, item.c);
    }

    @NonNull
    @Override
    public UserHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHomeViewHolder(inflater.inflate(R.layout.c_user_home, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindUser((UserHomeViewHolder) holder, position);
    }
}
