/*
 * Fetches the foods of category activity.cpId into activity.items through a LocalDatabase kept in
 * activity.helper. On the main thread it sorts them by the current sortIndex, binds a new
 * FoodListAdapter to the grid and listens to the sort spinner. Each run overwrites items and
 * adapter, so a reload replaces the shown list as a whole.
 */
package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import ir.tapsell.plus.LocalDatabase;

/**
 * Reads the foods of the list's category from the offline tables, sorts them by the chosen order
 * and shows them; a new choice in the sort spinner sorts them again.
 */
public class FoodListLoadTask extends AsyncTask<Void, Void, Void> {

    private final Ac_FoodList activity;

    public FoodListLoadTask(Ac_FoodList activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        activity.helper = new LocalDatabase(activity.getApplicationContext());
        activity.items = activity.helper.getCategoryFoods(activity.cpId);
        activity.helper.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.sortFoods(activity.sortIndex);
        activity.adapter = new FoodListAdapter(activity, activity.items, activity.typeface);
        ((GridView) activity.findViewById(R.id.gridview_foodlist)).setAdapter(activity.adapter);
        activity.sortingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reselecting the current order returns early, so a sort runs only when the user
                // picks a different one.
                if (position == activity.sortIndex)
                    return;
                activity.sortIndex = position;
                activity.sortFoods(position);
                activity.adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
