/*
 * Fetches the liked recipe hids and their food maps off the main thread. On the main thread it
 * then sorts them, binds a new FoodListAdapter to the grid and hooks the sort spinner. Results are
 * written straight into Ac_Favs fields, so sortIndex, typeface and sortingSpinner must be set up
 * before the task runs.
 */
package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import ir.tapsell.plus.LocalDatabase;

/**
 * Reads the liked recipes (the favourites) from the offline tables, sorts them by the chosen
 * order and shows them; a new choice in the sort spinner sorts them again.
 */
public class FavoritesLoadTask extends AsyncTask<Void, Void, Void> {

    private final Ac_Favs activity;

    public FavoritesLoadTask(Ac_Favs activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        LocalDatabase db = new LocalDatabase(activity.getApplicationContext());
        activity.favorites = db.getFoods(db.getLikedHids(LocalDatabase.LIKE_RECIPE));
        db.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Sorts by the stored sortIndex before binding, so the first drawing already uses the
        // chosen order.
        activity.sortFavorites(activity.sortIndex);
        activity.favoritesAdapter = new FoodListAdapter(activity, activity.favorites, activity.typeface);
        activity.gridView = activity.findViewById(R.id.gridview_foodlist);
        activity.gridView.setAdapter(activity.favoritesAdapter);
        activity.sortingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a selection equal to the current order, such as the one a spinner
                // reports when it first lays out, so no needless sort and redraw happen.
                if (position == activity.sortIndex)
                    return;
                activity.sortIndex = position;
                activity.sortFavorites(position);
                activity.favoritesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
