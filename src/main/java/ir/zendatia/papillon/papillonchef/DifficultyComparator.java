/*
 * Sorts food maps by their "hardness" value, lowest first.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.util.HashMap;

/**
 * Easiest recipes first.
 */
public class DifficultyComparator extends FoodComparator {

    public DifficultyComparator(Context context) {
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        // For example, hardness 3 against 1 gives 2, so the second food sorts first.
        return number(food1, "hardness") - number(food2, "hardness");
    }
}
