package ir.zendatia.papillon.papillonchef;

import android.view.View;

import java.util.HashMap;

/**
 * A feature block of type "market": opens the store page of the app "extras" (web address "extras2").
 */
public class MarketFeatureClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;
    private final HashMap features;

    public MarketFeatureClickListener(Ac_Page1 activity, HashMap features) {
        this.activity = activity;
        this.features = features;
    }

    @Override
    public void onClick(View view) {
        Market.OpenAppInMarket(activity, (String) features.get("extras"), (String) features.get("extras2"));
    }
}
