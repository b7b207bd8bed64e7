package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.text.Collator;
import java.util.HashMap;

/**
 * Alphabetical order of the food names by the given (Persian) Collator, spaces ignored.
 */
public class PersianCollatorComparator extends FoodComparator {

    private final Collator collator;

    public PersianCollatorComparator(Context context, Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        return collator.compare(food1.get("name").replace(" ", ""), food2.get("name").replace(" ", ""));
    }
}
