/*
 * Sorts food maps by their total of "prep_time" and "bake_time", smallest first.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.util.HashMap;

/**
 * Quickest recipes (preparation plus baking time) first.
 */
public class CookingTimeComparator extends FoodComparator {

    public CookingTimeComparator(Context context) {
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        // For example, 10+20 against 15+5 gives 30-20 = 10, so the second food sorts first.
        return number(food1, "prep_time") + number(food1, "bake_time")
                - number(food2, "prep_time") - number(food2, "bake_time");
    }
}
