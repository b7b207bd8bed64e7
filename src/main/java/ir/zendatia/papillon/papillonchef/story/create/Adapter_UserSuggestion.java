/*
 * Shows suggested users in a RecyclerView, one row per string map whose "username" and "pic_url"
 * entries fill a name label and an avatar view. The list starts empty and is replaced whole
 * through updateUsers, which redraws every row. Rows are inflated in onCreateViewHolder and filled
 * in onBindViewHolder through handleUsers. Tapping a row bounces its avatar and passes that row's
 * map to the listener given at construction.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_UserSuggestion extends RecyclerView.Adapter<Adapter_UserSuggestion.UserViewHolder> {
    private final LayoutInflater inflater;
    /**
     * updateUsers stores the caller's list reference without copying it, and may set it to null,
     * which getItemCount treats as an empty list.
     */
    private ArrayList<HashMap<String, String>> mUsers;
    private Context ctx;
    private Activity activity;
    private Adapter_UserSuggestion.OnUserSuggestionClickListener onUserSuggestionClickListener;

    private Typeface typeface;

    /**
     * The inflater is built from the activity, while the typeface and the tap animation use the
     * separately passed application context.
     */
    Adapter_UserSuggestion(Context applicationContext, Activity activity, OnUserSuggestionClickListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.ctx = applicationContext;
        this.activity = activity;
        this.mUsers = new ArrayList<>();
        this.onUserSuggestionClickListener = listener;
        this.typeface = AppUtils.getFontTypeFace(applicationContext);
    }

    public void updateUsers(ArrayList<HashMap<String, String>> users) {
        this.mUsers = users;
        // Signals a full data change rather than per-item changes, so every visible row is
        // rebound.
        notifyDataSetChanged();
    }


    class UserViewHolder extends RecyclerView.ViewHolder {

        TextView username;
        CIMG3 avatar;

        UserViewHolder(View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.answer_nick);
            avatar = itemView.findViewById(R.id.answerer_pain);
        }
    }

    private void handleUsers(final UserViewHolder holder, int position) {
        // The map is captured as final for the click listener, and each bind installs a new
        // listener, so a recycled row always reports the user it currently shows.
        final HashMap<String, String> user = mUsers.get(position);

        holder.username.setText(user.get("username"));
        holder.username.setTypeface(this.typeface);

        ImageLoader.LoadProfileImage(activity, holder.avatar, user.get("pic_url"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.avatar.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bounce));
                // The listener is called without a null check, so the constructor must receive a
                // non-null listener.
                onUserSuggestionClickListener.onUserSuggestionClick(user);

            }
        });
    }

    public interface UsersLoadListener {
        void onUsersLoaded(ArrayList users);

        void onFailed(String message);
    }

    public interface OnUserSuggestionClickListener {
        void onUserSuggestionClick(HashMap<String, String> user);
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(R.layout.answerer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        handleUsers(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mUsers != null ? mUsers.size() : 0;
    }
}
