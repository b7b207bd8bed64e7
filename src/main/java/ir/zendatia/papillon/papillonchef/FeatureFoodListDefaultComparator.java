package ir.zendatia.papillon.papillonchef;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The feature's own order: the order of the ids it was opened with.
 */
public class FeatureFoodListDefaultComparator extends FoodComparator {

    private final List<String> ids;

    public FeatureFoodListDefaultComparator(Ac_FoodList_F activity) {
        ids = Arrays.asList(activity.foodIds.split("[#,]"));
    }

    @Override
    public int compare(HashMap<String, String> food1, HashMap<String, String> food2) {
        return ids.indexOf(food1.get("hid")) - ids.indexOf(food2.get("hid"));
    }
}
