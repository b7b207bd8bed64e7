/*
 * Queries the page's subcategories off the UI thread and stores the result in the page's fields.
 * It then clears the page's container on the UI thread, builds the grid and hides the loading
 * view.
 */
package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import ir.tapsell.plus.LocalDatabase;

/**
 * Reads the subcategories of the page's category from the offline tables and lays them out,
 * three to a row.
 */
public class CategoryLoadTask extends AsyncTask<Void, Void, Void> {

    private final Ac_CatPage activity;

    public CategoryLoadTask(Ac_CatPage activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The page's categoryId must be set before the task is executed, because this query reads
        // it.
        activity.categoryStore = new LocalDatabase(activity.getApplicationContext());
        activity.categories = activity.categoryStore.getSubCategories(activity.categoryId);
        activity.categoryStore.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ((LinearLayout) activity.findViewById(R.id.ll_page1)).removeAllViews();
        // The container is emptied first, so a repeated load does not add a second grid.
        activity.populateCategories(3);
        activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }
}
