/*
 * Opens the address stored under the feature's "extras" key in a view intent, handled by whichever
 * app the system picks for it.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;

/**
 * A feature block of type "url": opens the address in "extras".
 */
public class UrlFeatureClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;
    private final HashMap features;

    public UrlFeatureClickListener(Ac_Page1 activity, HashMap features) {
        this.activity = activity;
        this.features = features;
    }

    @Override
    public void onClick(View view) {
        // The value under "extras" must be a String, or the cast throws ClassCastException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) features.get("extras"))));
    }
}
