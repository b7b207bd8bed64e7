package ir.zendatia.papillon.papillonchef;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Base of the sort orders of the old food lists, whose items are recipe maps in the keys of
 * LocalDatabase.getRecipe. A missing or non-numeric number counts as 0.
 */
public abstract class FoodComparator implements Comparator<HashMap<String, String>> {

    static int number(HashMap<String, String> food, String key) {
        try {
            return Integer.parseInt(food.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
