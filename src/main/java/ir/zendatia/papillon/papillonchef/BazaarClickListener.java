package ir.zendatia.papillon.papillonchef;

import android.view.View;

/**
 * The store button of the old home page: opens the app's page in Cafe Bazaar.
 */
public class BazaarClickListener implements View.OnClickListener {

    private final Ac_Page1 activity;

    public BazaarClickListener(Ac_Page1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BazaarHelper.openStorePage(activity, activity.getPackageName(), BazaarHelper.bazaarWebUrl);
    }
}
