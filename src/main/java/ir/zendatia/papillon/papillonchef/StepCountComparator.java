/*
 * Orders recipe maps by how many pieces their "steps" text splits into at "nnn", fewest first.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.util.HashMap;

/**
 * Recipes with fewest steps first; the steps are separated by "nnn".
 */
public class StepCountComparator extends FoodComparator {

    public StepCountComparator(Context context) {
    }

    private static int steps(HashMap<String, String> food) {
        String steps = food.get("steps");
        // A null value counts as 0 steps. "a nnn b" splits into 2 pieces, while an empty string
        // still counts as 1.
        return steps == null ? 0 : steps.split("nnn").length;
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        return steps(food1) - steps(food2);
    }
}
