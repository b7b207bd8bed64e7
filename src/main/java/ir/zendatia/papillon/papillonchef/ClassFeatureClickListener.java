package ir.zendatia.papillon.papillonchef;

import android.view.View;

import java.util.HashMap;

/**
 * A feature block of type "class": opens the screen named in "extras" with the extras of "extras2".
 */
public class ClassFeatureClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;
    private final HashMap features;

    public ClassFeatureClickListener(Ac_Page1 activity, HashMap features) {
        this.activity = activity;
        this.features = features;
    }

    @Override
    public void onClick(View view) {
        activity.openActivity((String) features.get("extras"), (String) features.get("extras2"));
    }
}
