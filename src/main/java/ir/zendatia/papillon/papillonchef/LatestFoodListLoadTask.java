package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import ir.tapsell.plus.LocalDatabase;

/**
 * Reads the first page of the newest recipes from the offline tables and shows them; scrolling
 * to the end of the grid loads the next page.
 */
public class LatestFoodListLoadTask extends AsyncTask<Void, Void, Void> {

    private final Ac_FoodList_L activity;

    public LatestFoodListLoadTask(Ac_FoodList_L activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        LocalDatabase db = new LocalDatabase(activity.getApplicationContext());
        activity.items = db.getLatestFoods(0);
        db.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.adapter = new FoodListAdapter(activity, activity.items, activity.typeface);
        activity.gridView = activity.findViewById(R.id.gridview_foodlist);
        activity.gridView.setAdapter(activity.adapter);
        activity.gridView.setOnScrollListener(activity);
        activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }
}
