package ir.zendatia.papillon.papillonchef;

import android.view.View;

/**
 * A tap anywhere on the sort bar opens the sort spinner.
 */
public class FoodListSortBarListener implements View.OnClickListener {

    private final Ac_FoodList activity;

    public FoodListSortBarListener(Ac_FoodList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sortingSpinner.performClick();
    }
}
