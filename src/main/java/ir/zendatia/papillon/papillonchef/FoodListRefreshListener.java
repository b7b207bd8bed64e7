/*
 * Shows the loading view and starts a new FoodListLoadTask on the thread pool, which replaces the
 * list's items and adapter when it finishes.
 */
package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;
import android.view.View;

/**
 * Reloads the foods of the food list.
 */
public class FoodListRefreshListener implements View.OnClickListener {

    private final Ac_FoodList activity;

    public FoodListRefreshListener(Ac_FoodList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        new FoodListLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
