/*
 * Sorts recipe maps by their like count, read from the recipe likes preferences under each
 * recipe's hid.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.content.SharedPreferences;

import ir.tapsell.plus.PrefsProvider;

import java.util.HashMap;

/**
 * Most liked recipes (the like counts, by recipe id) first.
 */
public class FavoriteCountComparator extends FoodComparator {

    private final SharedPreferences likes;

    public FavoriteCountComparator(Context context) {
        likes = PrefsProvider.getSharedPreferences_likenum_recipes(context);
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        // Example: food1 with 5 likes against food2 with no stored count gives 0 - 5 = -5, so
        // food1 comes first.
        return likes.getInt(food2.get("hid"), 0) - likes.getInt(food1.get("hid"), 0);
    }
}
