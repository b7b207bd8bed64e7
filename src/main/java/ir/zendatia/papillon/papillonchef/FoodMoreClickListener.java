package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/**
 * A food feature block of several foods: opens the list of its foods ("extras2") under its title.
 */
public class FoodMoreClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;
    private final HashMap features;

    public FoodMoreClickListener(Ac_Page1 activity, HashMap features) {
        this.activity = activity;
        this.features = features;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, Ac_FoodList_F.class);
        intent.putExtra("foodIds", (String) features.get("extras2"));
        intent.putExtra("cpname", (String) features.get("title"));
        intent.putExtra("featureID", (String) features.get("id"));
        activity.startActivity(intent);
    }
}
