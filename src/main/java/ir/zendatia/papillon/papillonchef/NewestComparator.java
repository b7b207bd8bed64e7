/*
 * Sorts recipe maps newest first by their numeric "approved_date" field, read through
 * FoodComparator's number helper.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.util.HashMap;

/**
 * Newest approved recipes first.
 */
public class NewestComparator extends FoodComparator {

    public NewestComparator(Context context) {
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        // The operands are reversed to get descending order: dates 9 and 5 give 5 - 9 = -4, so the
        // 9 comes first.
        return number(food2, "approved_date") - number(food1, "approved_date");
    }
}
