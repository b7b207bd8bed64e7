/*
 * Shows suggested recipes, each a map of string fields, as a name beside a round thumbnail, and
 * hands the tapped map to the listener given at construction. The adapter starts with an empty
 * list; updateRecipes swaps in a whole new list and rebinds every row. A tap plays the image_click
 * animation on the picture and calls the listener at once, without waiting for the animation to
 * end. RecipesListener declares the load callback pair: one method for a list of results and one
 * for an error message.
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
 * A {@link Adapter_RecipeSuggestion} holds suggested recipes, each as a map of its fields.
 */
public class Adapter_RecipeSuggestion extends RecyclerView.Adapter<Adapter_RecipeSuggestion.RecipeViewHolder> {

    private final LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> mRecipes;

    private Activity activity;

    private OnRecipeSuggestionClickListener onRecipeSuggestionClickListener;

    private Context ctx;

    public interface OnRecipeSuggestionClickListener {
        void onRecipeSelected(HashMap recipe);

    }

    // Constructor
    Adapter_RecipeSuggestion(Context ctx, Activity activity, OnRecipeSuggestionClickListener listener) {
        inflater = LayoutInflater.from(activity);
        this.ctx = ctx;
        this.activity = activity;
        mRecipes = new ArrayList<>();
        // This listener is called on every tap without a null check, so it must be non-null.
        this.onRecipeSuggestionClickListener = listener;
    }

    @NonNull
    @Override
    public RecipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the user-suggestion row layout, so a recipe name goes into the tv_username view.
        return new RecipeViewHolder(inflater.inflate(R.layout.story_view_user_suggestion, parent, false));
    }

    private void handleUsers(final RecipeViewHolder holder, int position) {
        // Reads the "name" and "img_thumb" keys from the map; if img_thumb is missing, the image
        // loader receives null, and defpic is the fallback resource passed with it.
        final HashMap recipe = mRecipes.get(position);
        holder.nameView.setText((String) recipe.get("name"));
        ImageLoader.LoadImage(activity, holder.pictureView, (String) recipe.get("img_thumb"), R.drawable.defpic, true);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.pictureView.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_click));
                onRecipeSuggestionClickListener.onRecipeSelected(recipe);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The null check covers updateRecipes being handed null, which makes the list show no
        // rows.
        return mRecipes != null ? mRecipes.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecipeViewHolder holder, int position) {
        handleUsers(holder, position);
    }

    /**
     * Stores the caller's list without copying it.
     */
    public void updateRecipes(ArrayList<HashMap<String, String>> recipes) {
        mRecipes = recipes;
        notifyDataSetChanged();
    }

    public interface RecipesListener {
        void onRecipesLoaded(ArrayList users);

        void onFailed(String err);
    }

    class RecipeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CIMG3 pictureView;

        RecipeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_username);
            pictureView = itemView.findViewById(R.id.img_profile_pic);
        }
    }
}
