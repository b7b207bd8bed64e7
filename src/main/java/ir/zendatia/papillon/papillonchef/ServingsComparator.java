/*
 * Orders recipe maps by their numeric "serving_num" field in ascending order.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.util.HashMap;

/**
 * Recipes for fewest people first.
 */
public class ServingsComparator extends FoodComparator {

    public ServingsComparator(Context context) {
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        // For example, 2 and 6 servings give 2 - 6 = -4, so the 2-serving recipe comes first.
        return number(food1, "serving_num") - number(food2, "serving_num");
    }
}
