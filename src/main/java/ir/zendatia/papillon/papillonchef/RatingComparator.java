/*
 * Orders recipe maps by their star rating, highest first; each rating is a string stored in the
 * star preferences under the recipe's "hid".
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.content.SharedPreferences;

import ir.tapsell.plus.PrefsProvider;

import java.util.HashMap;

/**
 * Highest average stars (the star preferences, by recipe id) first.
 */
public class RatingComparator extends FoodComparator {

    private final SharedPreferences stars;

    public RatingComparator(Context context) {
        stars = PrefsProvider.getStarPrefs(context);
    }

    private float stars(HashMap<String, String> food) {
        try {
            // A missing entry reads as "0", and any exception while reading or parsing also yields
            // 0, so such recipes sort after every positive rating.
            return Float.parseFloat(stars.getString(food.get("hid"), "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        // The arguments are swapped to get descending order.
        return Float.compare(stars(food2), stars(food1));
    }
}
