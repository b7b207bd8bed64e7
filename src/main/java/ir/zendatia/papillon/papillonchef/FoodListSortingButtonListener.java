package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.view.View;

/**
 * The sort button of the action bar shows or hides the sort bar.
 */
public class FoodListSortingButtonListener implements View.OnClickListener {

    private final Activity activity;

    public FoodListSortingButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        View sortBar = activity.findViewById(R.id.rel_sortbar);
        sortBar.setVisibility(sortBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
