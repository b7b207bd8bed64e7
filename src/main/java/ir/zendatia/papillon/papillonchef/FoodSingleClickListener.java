/*
 * Opens Ac_Food for a feature block's single food, passing the block's extras2 value as the food
 * id; the feature map is read at click time, not when the listener is made.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/**
 * A food feature block of one food: opens its food page.
 */
public class FoodSingleClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;
    private final HashMap features;

    public FoodSingleClickListener(Ac_Page1 activity, HashMap features) {
        this.activity = activity;
        this.features = features;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, Ac_Food.class);
        intent.putExtra("id", (String) features.get("extras2"));
        activity.startActivity(intent);
    }
}
