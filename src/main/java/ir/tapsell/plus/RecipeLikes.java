package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_Recipe;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util3.ExRecLike;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Recipe likes. They are kept in LocalDatabase's likes table and sent to the server in batches by ExRecLike,
 * so liking works offline and for guests. The shown counts live in the likenum preferences, keyed
 * by recipe hid.
 */
public abstract class RecipeLikes {

    public static boolean isLiked(Context context, String hid) {
        LocalDatabase db = new LocalDatabase(context);
        boolean liked = db.isLiked(LocalDatabase.LIKE_RECIPE, hid);
        db.close();
        return liked;
    }

    /**
     * The like store for a list; the caller closes it after its isLiked calls.
     */
    public static LocalDatabase openStore(Context context) {
        return new LocalDatabase(context);
    }

    public static boolean isLiked(LocalDatabase db, String hid) {
        return db.isLiked(LocalDatabase.LIKE_RECIPE, hid);
    }

    /**
     * The hids of all recipes the user has liked.
     */
    public static ArrayList<String> getLikedHids(Context context) {
        LocalDatabase db = new LocalDatabase(context);
        ArrayList<String> hids = db.getLikedHids(LocalDatabase.LIKE_RECIPE);
        db.close();
        return hids;
    }

    /**
     * Records the likes the server already has, from a page of the liked-ones list.
     */
    public static void recordServerLikes(Context context, JSONArray recipes) {
        try {
            LocalDatabase db = new LocalDatabase(context);
            try {
                for (int n = 0; n < recipes.length(); n++) {
                    db.addLike(LocalDatabase.LIKE_RECIPE, recipes.getJSONObject(n).getString("hid"), 1);
                }
            } finally {
                db.close();
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * The server reports hid as liked.
     */
    public static void setLikedOnServer(Context context, String hid) {
        LocalDatabase db = new LocalDatabase(context);
        db.addLike(LocalDatabase.LIKE_RECIPE, hid, 1);
        db.close();
    }

    /**
     * The server reports hid as not liked.
     */
    public static void setNotLikedOnServer(Context context, String hid) {
        LocalDatabase db = new LocalDatabase(context);
        db.like_delete(LocalDatabase.LIKE_RECIPE, hid);
        db.close();
    }

    /**
     * Like from a recipe list row.
     */
    public static void likeFromList(Activity activity, RecipeListItem recipe, SharedPreferences prefs, SharedPreferences.Editor editor, ImageView heart, TextView likeNum) {
        like(activity, recipe.a);
        recipe.h = true;
        recipe.g++;
        recipe.f = NumberFormatter.formatRank(recipe.g);
        editor.putInt(recipe.a, recipe.g).apply();
        heart.setImageResource(R.drawable.heart_small_on);
        likeNum.setText(recipe.f);
    }

    /**
     * Unlike from a recipe list row.
     */
    public static void unlikeFromList(Activity activity, RecipeListItem recipe, SharedPreferences prefs, SharedPreferences.Editor editor, ImageView heart, TextView likeNum) {
        unlike(activity, recipe.a);
        recipe.h = false;
        if (recipe.g > 0)
            recipe.g--;
        recipe.f = NumberFormatter.formatRank(recipe.g);
        editor.putInt(recipe.a, recipe.g).apply();
        heart.setImageResource(R.drawable.heart_small_off);
        likeNum.setText(recipe.f);
    }

    /**
     * Like on the recipe screen. xv.b then offers to save the recipe.
     */
    public static void likeOnRecipeScreen(Ac_Recipe activity, String hid, RecipeLikeListener xv, SharedPreferences prefs, SharedPreferences.Editor editor, ImageView likeIcon, ImageView heartBig, TextView likeNum) {
        like(activity, hid);
        int num = prefs.getInt(hid, 0) + 1;
        editor.putInt(hid, num).apply();
        likeIcon.setImageResource(R.drawable.article_like_on);
        heartBig.setImageResource(R.drawable.heart_big_on);
        likeNum.setText(NumberFormatter.formatRank(num));
        xv.b();
    }

    /**
     * Unlike on the recipe screen.
     */
    public static void unlikeOnRecipeScreen(Ac_Recipe activity, String hid, SharedPreferences prefs, SharedPreferences.Editor editor, ImageView likeIcon, ImageView heartBig, TextView likeNum) {
        unlike(activity, hid);
        int num = prefs.getInt(hid, 0);
        if (num > 0)
            num--;
        editor.putInt(hid, num).apply();
        likeIcon.setImageResource(R.drawable.article_like_off);
        heartBig.setImageResource(R.drawable.heart_big_off);
        likeNum.setText(NumberFormatter.formatRank(num));
    }

    /**
     * A like already on the server only gets its state back; a new one is queued for sending.
     */
    private static void like(Context context, String hid) {
        LocalDatabase db = new LocalDatabase(context);
        db.Update_NewState(LocalDatabase.LIKE_RECIPE, hid, 1);
        if (!db.isLiked(LocalDatabase.LIKE_RECIPE, hid))
            db.addLike(LocalDatabase.LIKE_RECIPE, hid, 0);
        db.close();
        new ExRecLike(context).start();
    }

    /**
     * Only an unlike of a like the server has is queued for sending (see LocalDatabase.Update_NewState).
     */
    private static void unlike(Context context, String hid) {
        LocalDatabase db = new LocalDatabase(context);
        db.Update_NewState(LocalDatabase.LIKE_RECIPE, hid, 0);
        db.close();
        new ExRecLike(context).start();
    }
}
