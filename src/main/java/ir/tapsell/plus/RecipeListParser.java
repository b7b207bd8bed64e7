package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;

import ir.zendatia.papillon.papillonchef.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a recipe list (recipe list items) into RecipeListItem items.
 */
public class RecipeListParser {

    /**
     * Adds one RecipeListItem per item to recipes and stores each non-zero like count by hid. A malformed item
     * returns false; the items before it stay in recipes and no like count is stored.
     */
    public static boolean parse(Context context, JSONArray items, ArrayList recipes) {
        SharedPreferences.Editor editor = PrefsProvider.getSharedPreferences_likenum_recipes(context).edit();
        try {
            for (int n = 0; n < items.length(); n++) {
                JSONObject item = items.getJSONObject(n);
                RecipeListItem recipe = new RecipeListItem();
                recipe.a = item.getString("hid");
                recipe.b = item.getString("name");
                recipe.c = item.getString("img_url");
                recipe.e = recipe.d = item.getString("approved_date");
                int likes = 0;
                try {
                    likes = Integer.parseInt(item.getString("like_num"));
                } catch (Exception ignore) {
                }
                if (likes != 0)
                    editor.putInt(recipe.a, likes);
                recipe.g = likes;
                recipe.f = NumberFormatter.formatRank(likes);
                JSONObject user = item.getJSONObject("user");
                recipe.i = user.getString("name");
                recipe.j = user.getString("hid");
                recipe.k = user.getString("color");
                recipe.l = user.getString("pic_url");
                recipes.add(recipe);
            }
            editor.apply();
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        }
        return true;
    }
}
