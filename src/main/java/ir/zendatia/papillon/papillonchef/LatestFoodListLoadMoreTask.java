/*
 * Uses the current item count as the offset of the next page, appends that page to the list the
 * adapter shares and redraws the grid.
 */
package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;

import java.util.ArrayList;

import ir.tapsell.plus.LocalDatabase;

/**
 * Reads the next page of the newest recipes and adds it to the grid.
 */
public class LatestFoodListLoadMoreTask extends AsyncTask<Void, Void, ArrayList> {

    private final Ac_FoodList_L activity;

    public LatestFoodListLoadMoreTask(Ac_FoodList_L activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList doInBackground(Void... voids) {
        LocalDatabase db = new LocalDatabase(activity.getApplicationContext());
        ArrayList page = db.getLatestFoods(activity.items.size());
        db.close();
        return page;
    }

    @Override
    protected void onPostExecute(ArrayList page) {
        activity.items.addAll(page);
        activity.adapter.notifyDataSetChanged();
        // Reset only after the append, so a check of this flag can't start another page before
        // this one is in the list.
        activity.loading = false;
    }
}
