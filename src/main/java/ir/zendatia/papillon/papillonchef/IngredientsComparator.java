/*
 * Orders recipe maps by their ingredients_num field, lowest first; a missing or non-numeric count
 * reads as 0, so such recipes come first.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.util.HashMap;

/**
 * Recipes with fewest ingredients first.
 */
public class IngredientsComparator extends FoodComparator {

    public IngredientsComparator(Context context) {
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        return number(food1, "ingredients_num") - number(food2, "ingredients_num");
    }
}
