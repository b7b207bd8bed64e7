package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;
import android.view.View;

/**
 * Reloads the categories of the category page.
 */
public class RefreshClickListener implements View.OnClickListener {

    private final Ac_CatPage activity;

    public RefreshClickListener(Ac_CatPage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        new CategoryLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
