package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the feature blocks of the old home page, so the next start shows them before the new ones
 * are loaded.
 */
public class SaveFeaturesTask extends AsyncTask<Void, Void, Void> {

    static final String KEY = "page1_features";

    private final Ac_Page1 activity;
    private final ArrayList<HashMap<String, String>> features;

    public SaveFeaturesTask(Ac_Page1 activity, ArrayList<HashMap<String, String>> features) {
        this.activity = activity;
        this.features = features;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        activity.getSharedPreferences("items_cache", Context.MODE_PRIVATE).edit()
                .putString(KEY, Ac_Page1.toJsonString(features)).apply();
        return null;
    }
}
