/*
 * Feeds a RecyclerView of recipe cards: onCreateViewHolder inflates c_recipe_home into a
 * RecipeViewHolder, and onBindViewHolder fills it from the list item at that position. A tap on a
 * card opens Ac_Recipe for a result, and a tap on the author name or picture opens Ac_UP. A tap on
 * the heart or its count passes the holder's views, the like-count preferences and one shared
 * editor to RecipeLikes.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.RecipeLikes;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.LikeAnimations;
import ir.tapsell.plus.RecipeListItem;

import java.util.ArrayList;

/**
 * Binds RecipeListItem items to c_recipe_home cards. Every element of recipes must be a RecipeListItem, because bind casts
 * each one.
 */
class RecipeAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Captured once at construction as 1 or 0, so a later login or logout is not seen by this
     * adapter.
     */
    int loggedIn;
    /**
     * The caller's list itself is kept, so changes to it need a matching notify call on this
     * adapter.
     */
    ArrayList recipes;
    private final LayoutInflater inflater;
    private final SharedPreferences prefs;
    /**
     * One editor is created here and handed to RecipeLikes on every heart tap, so all like changes
     * from this list go through it.
     */
    private final SharedPreferences.Editor prefsEditor;
    private final Activity activity;

    RecipeAdapter(Activity activity_para, ArrayList recipes) {
        this.inflater = LayoutInflater.from(activity_para);
        this.context = activity_para;
        this.activity = activity_para;
        this.recipes = recipes;
        this.prefs = PrefsProvider.getSharedPreferences_likenum_recipes(activity_para);
        this.prefsEditor = prefs.edit();
        loggedIn = UserSession.isLoggedIn(activity_para) ? 1 : 0;
    }

    /**
     * Listeners are set again on every bind because a holder is reused for other positions. Each
     * lambda captures the item for this position, so a tap acts on the recipe currently shown.
     * recipe.h picks between the on and off heart images.
     */
    public void bind(RecipeViewHolder holder, int listPosition) {
        final RecipeListItem recipe = (RecipeListItem) recipes.get(listPosition);
        holder.recipeName.setText(recipe.b);
        ImageLoader.LoadImageWithDataCacheStrategy(activity, holder.recipeImage, recipe.c, R.drawable.defpic, true);
        holder.userName.setText(recipe.i);

        if (!recipe.h)
            holder.heartImage.setImageResource(R.drawable.heart_small_off);
        else
            holder.heartImage.setImageResource(R.drawable.heart_small_on);

        holder.heartCount.setText(recipe.f);
        ImageLoader.LoadProfileImage(activity, holder.userImage, recipe.l);

        holder.heartImage.setOnClickListener(view -> onHeartClick(holder, recipe, view));
        holder.heartCount.setOnClickListener(view -> onHeartClick(holder, recipe, view));
        holder.cardView.setOnClickListener(view -> openRecipe(recipe, view));

        View.OnClickListener userClick = view -> openUserProfile(recipe, view);
        holder.userName.setOnClickListener(userClick);
        holder.userImage.setOnClickListener(userClick);
    }

    private void onHeartClick(RecipeViewHolder holder, RecipeListItem recipe, View view) {
        LikeAnimations.animateTap(context, holder.heartImage);
        // recipe.h chooses the call: RecipeLikes.likeFromList when false, RecipeLikes.unlikeFromList when true. Both receive the holder's
        // heart views.
        if (!recipe.h)
            RecipeLikes.likeFromList(activity, recipe, prefs, prefsEditor, holder.heartImage, holder.heartCount);
        else
            RecipeLikes.unlikeFromList(activity, recipe, prefs, prefsEditor, holder.heartImage, holder.heartCount);

    }

    /**
     * Sends recipe.a as hid and the author's fields under u_-prefixed keys. The reply reaches the
     * hosting activity's onActivityResult under Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate.
     */
    private void openRecipe(RecipeListItem recipe, View view) {
        Intent intent = new Intent(activity, Ac_Recipe.class);
        intent.putExtra("hid", recipe.a);
        intent.putExtra("u_name", recipe.i);
        intent.putExtra("u_hid", recipe.j);
        intent.putExtra("u_color", recipe.k);
        intent.putExtra("u_pic_url", recipe.l);
        activity.startActivityForResult(intent, Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate);
    }

    /**
     * Uses the same author fields as openRecipe but under unprefixed keys, with recipe.j as hid.
     * No result is requested.
     */
    private void openUserProfile(RecipeListItem recipe, View view) {
        Intent intent = new Intent(activity, Ac_UP.class);
        intent.putExtra("name", recipe.i);
        intent.putExtra("hid", recipe.j);
        intent.putExtra("color", recipe.k);
        intent.putExtra("pic_url", recipe.l);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; parent is still
        // passed so the layout's parameters apply.
        View view = inflater.inflate(R.layout.c_recipe_home, parent, false);
        return new RecipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RecipeViewHolder.
        RecipeViewHolder bookmarkHolder = (RecipeViewHolder) holder;
        bind(bookmarkHolder, position);
    }

    /**
     * Looks up each card view once when the layout is inflated, so binding does not repeat
     * findViewById.
     */
    static class RecipeViewHolder extends RecyclerView.ViewHolder {
        TextView recipeName, userName, heartCount;
        ImageView recipeImage, heartImage, userImage;
        View cardView;

        RecipeViewHolder(View itemView) {
            super(itemView);
            recipeName = itemView.findViewById(R.id.tv_recipe_name);
            userName = itemView.findViewById(R.id.tv_user_name);
            heartCount = itemView.findViewById(R.id.tv_heart_num);
            recipeImage = itemView.findViewById(R.id.img_recipe);
            heartImage = itemView.findViewById(R.id.img_heart);
            userImage = itemView.findViewById(R.id.img_user);
            cardView = itemView.findViewById(R.id.card_view);
        }


    }

}
