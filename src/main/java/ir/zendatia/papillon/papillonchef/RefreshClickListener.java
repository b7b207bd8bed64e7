package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;
import android.view.View;

/**
 * Reloads the categories of the category page, or the feature blocks of the old home page.
 */
public class RefreshClickListener implements View.OnClickListener {

    private Ac_CatPage activity;
    private Ac_Page1 page;

    public RefreshClickListener(Ac_CatPage activity) {
        this.activity = activity;
    }

    public RefreshClickListener(Ac_Page1 page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (page != null) {
            page.loadPage(StartupTask.COLUMNS);
            return;
        }
        activity.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        new CategoryLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
