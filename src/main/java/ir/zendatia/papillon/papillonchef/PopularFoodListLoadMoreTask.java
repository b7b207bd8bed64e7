/*
 * Reads the page of popular recipes at the given offset off the main thread through
 * PopularFoodListLoadTask.readPage, then appends it to the activity's grid items and resets the
 * activity's loading-more state.
 */
package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

/**
 * Reads the page of popular recipes after the ones shown and adds it to the grid.
 */
public class PopularFoodListLoadMoreTask extends AsyncTask<Void, Void, ArrayList> {

    private final Ac_FoodList_P activity;
    private final int offset;

    public PopularFoodListLoadMoreTask(Ac_FoodList_P activity, int offset) {
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    protected ArrayList doInBackground(Void... voids) {
        return PopularFoodListLoadTask.readPage(activity, offset);
    }

    @Override
    protected void onPostExecute(ArrayList page) {
        // An offset at or past the end gives an empty page, because readPage clamps both ends of
        // the sublist.
        activity.items.addAll(page);
        activity.adapter.notifyDataSetChanged();
        activity.loadingMoreText.setVisibility(View.GONE);
        // Cleared last, after the adapter has been told about the new items.
        activity.loadingMore = false;
    }
}
