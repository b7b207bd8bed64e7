package ir.zendatia.papillon.papillonchef;

import android.view.View;

import java.util.HashMap;

/**
 * A feature block without a known action: a tap does nothing.
 */
public class DefaultFeatureClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;
    private final HashMap features;

    public DefaultFeatureClickListener(Ac_Page1 activity, HashMap features) {
        this.activity = activity;
        this.features = features;
    }

    @Override
    public void onClick(View view) {
    }
}
