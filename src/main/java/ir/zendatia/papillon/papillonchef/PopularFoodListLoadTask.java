package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import ir.tapsell.plus.LocalDatabase;

/**
 * Reads the first page (20) of the offline recipes, most liked first by the like counts the
 * lists fetch from the server, and shows them; scrolling to the end of a full page loads the next.
 */
public class PopularFoodListLoadTask extends AsyncTask<Void, Void, Void> {

    private final Ac_FoodList_P activity;

    public PopularFoodListLoadTask(Ac_FoodList_P activity) {
        this.activity = activity;
    }

    /** The page of 20 popular recipes starting at offset. */
    static ArrayList<HashMap<String, String>> readPage(Ac_FoodList_P activity, int offset) {
        activity.helper = new LocalDatabase(activity.getApplicationContext());
        ArrayList<HashMap<String, String>> foods = activity.helper.getFoodsWithSteps();
        activity.helper.close();
        Collections.sort(foods, new FavoriteCountComparator(activity.getApplicationContext()));
        return new ArrayList<>(foods.subList(Math.min(offset, foods.size()), Math.min(offset + 20, foods.size())));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        activity.items = readPage(activity, 0);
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
