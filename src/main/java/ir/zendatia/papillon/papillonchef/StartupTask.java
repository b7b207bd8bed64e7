package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import ir.tapsell.plus.LocalDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the old home page: reads the top categories from the offline tables, lays them out with
 * the feature blocks saved last time in their slots, then loads the current feature blocks when
 * online.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {

    /** Categories per row of the old home page, as the category page lays them out. */
    static final int COLUMNS = 3;

    private final Ac_Page1 activity;
    private ArrayList<HashMap<String, String>> savedFeatures = new ArrayList<>();

    public StartupTask(Ac_Page1 activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        activity.foodDatabase = new LocalDatabase(activity.getApplicationContext());
        activity.categories = activity.foodDatabase.getSubCategories("0");
        activity.foodDatabase.close();
        activity.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        try {
            String saved = activity.getSharedPreferences("items_cache", Context.MODE_PRIVATE)
                    .getString(SaveFeaturesTask.KEY, null);
            if (saved != null)
                savedFeatures = LoadPageTask.toFeatures(new JSONArray(saved));
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.buildLayout(COLUMNS);
        activity.showFeatures(savedFeatures, COLUMNS, false);
        if (NetworkUtils.isOnline(activity.getApplicationContext()))
            activity.loadPage(COLUMNS);
    }
}
