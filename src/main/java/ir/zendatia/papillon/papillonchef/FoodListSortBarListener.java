package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

/**
 * A tap anywhere on the sort bar opens the sort spinner.
 */
public class FoodListSortBarListener implements View.OnClickListener {

    private final Activity activity;

    public FoodListSortBarListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((Spinner) activity.findViewById(R.id.spinner_sorting)).performClick();
    }
}
