package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.view.View;

/**
 * A food tile of a food feature block: opens its food page.
 */
public class FoodClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;
    private final String foodId;

    public FoodClickListener(Ac_Page1 activity, String foodId) {
        this.activity = activity;
        this.foodId = foodId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, Ac_Food.class);
        intent.putExtra("id", foodId);
        activity.startActivity(intent);
    }
}
