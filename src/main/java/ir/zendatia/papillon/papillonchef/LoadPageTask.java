package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the feature blocks of the old home page from the home page items of the config
 * (each item's fields as a feature: pnum, types, typeo, title, img, ...) and shows them in rows of
 * the given number of columns; shown blocks are saved for the next start.
 */
public class LoadPageTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

    private final Ac_Page1 activity;
    private final int columns;

    public LoadPageTask(Ac_Page1 activity, int columns) {
        this.activity = activity;
        this.columns = columns;
    }

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
        try {
            JSONObject response = HttpHelper.getJson("https://api.cooking-app.example/v1/config/home-items", new HashMap(), activity.getApplicationContext());
            return toFeatures(response.getJSONArray("items"));
        } catch (Exception e) {
            Logger.logSilently(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<HashMap<String, String>> features) {
        if (features != null)
            activity.showFeatures(features, columns, true);
    }

    /** The items that are feature blocks (those with a "pnum"), their fields as strings. */
    static ArrayList<HashMap<String, String>> toFeatures(JSONArray items) throws Exception {
        ArrayList<HashMap<String, String>> features = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.has("pnum"))
                continue;
            HashMap<String, String> feature = new HashMap<>();
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                feature.put(key, item.get(key).toString());
            }
            features.add(feature);
        }
        return features;
    }
}
