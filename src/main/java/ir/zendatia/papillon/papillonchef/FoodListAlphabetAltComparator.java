package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.text.Collator;
import java.util.HashMap;

/**
 * Alphabetical order of the food names for devices without a Persian Collator: the names compared as plain strings, spaces ignored.
 */
public class FoodListAlphabetAltComparator extends FoodComparator {

    public FoodListAlphabetAltComparator(Context context, Collator collator) {
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        return food1.get("name").replace(" ", "").compareTo(food2.get("name").replace(" ", ""));
    }
}
