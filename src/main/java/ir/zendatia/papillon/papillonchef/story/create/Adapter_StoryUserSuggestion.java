/*
 * Shows suggested users, each a map of string fields, as a username beside a round profile
 * picture. A tap plays the image_click animation and passes the user's map to a listener of type
 * Adapter_UserSuggestion.OnUserSuggestionClickListener, which is supplied at construction. The
 * adapter starts empty; updateUsers swaps in a whole new list and rebinds every row.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A {@link Adapter_StoryUserSuggestion} holds suggested users, each as a map of its fields.
 */
public class Adapter_StoryUserSuggestion extends RecyclerView.Adapter<Adapter_StoryUserSuggestion.UserViewHolder> {

    private final LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> mUsers;

    private Activity activity;

    /**
     * Called on every tap without a null check, so the constructor must receive a non-null
     * listener.
     */
    private Adapter_UserSuggestion.OnUserSuggestionClickListener onUserSuggestionClickListener;

    private Context ctx;

    // Constructor
    Adapter_StoryUserSuggestion(Context ctx, Activity activity, Adapter_UserSuggestion.OnUserSuggestionClickListener listener) {
        // The inflater is built from the activity; ctx is used only to load the click animation.
        inflater = LayoutInflater.from(activity);
        this.ctx = ctx;
        this.activity = activity;
        mUsers = new ArrayList<>();
        this.onUserSuggestionClickListener = listener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(R.layout.story_view_user_suggestion, parent, false));
    }

    private void handleUsers(final UserViewHolder holder, int position) {
        // Reads the "username" and "pic_url" keys. The picture goes through LoadProfileImage,
        // which takes no fallback resource here.
        final HashMap user = mUsers.get(position);
        holder.usernameView.setText((String) user.get("username"));
        ImageLoader.LoadProfileImage(activity, holder.pictureView, (String) user.get("pic_url"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.pictureView.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_click));
                onUserSuggestionClickListener.onUserSuggestionClick(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The null check keeps the count at 0 if updateUsers is handed null.
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        handleUsers(holder, position);
    }

    /**
     * Stores the caller's list without copying it, then redraws every row.
     */
    public void updateUsers(ArrayList<HashMap<String, String>> users) {
        mUsers = users;
        notifyDataSetChanged();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView usernameView;
        CIMG3 pictureView;

        UserViewHolder(View itemView) {
            super(itemView);
            usernameView = itemView.findViewById(R.id.tv_username);
            pictureView = itemView.findViewById(R.id.img_profile_pic);
        }
    }
}
