/*
 * Fetches ingredient suggestions for a search term in the background and hands them to a callback
 * on the main thread. doInBackground fills results, success and errorMessage. onPostExecute reads
 * those fields to choose onSuccess or onFailed, so the returned String is always null and unused.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IngredientSuggestionTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private int limit;
    private String searchTerm;
    private Adapter_IngredientSuggestion.IngredientsCallback callback;
    private String errorMessage;
    /**
     * Starts true and is cleared only by a non-200 code or an exception, so a reply with an empty
     * ingredients array still counts as success.
     */
    private boolean success = true;
    ArrayList results;

    public IngredientSuggestionTask(Context _context, String _searchTerm, int _limit, Adapter_IngredientSuggestion.IngredientsCallback _callback) {
        context = _context;
        limit = _limit;
        callback = _callback;
        searchTerm = _searchTerm;
    }

    @Override
    protected String doInBackground(Void... p) {
        try {
            // searchTerm is percent-encoded into its path segment; limit is put in as-is.
            String url = "https://api.cookbook.example/v1/ingredient/search-for-suggestions/@search_term/@offset/@limit".replace("@search_term", Uri.encode(searchTerm)).replace("@offset", "0").replace("@limit", String.valueOf(limit));
            JSONObject jo = HttpHelper.getJson(url, null, context);
            // Any missing key makes the org.json getters throw, which lands in the catch. Then
            // success is false and errorMessage stays null, so onFailed receives null.
            if (jo.getInt("code") == 200) {
                JSONArray array = jo.getJSONArray("ingredients");
                results = new ArrayList();
                JSONObject obj;
                HashMap<String, String> ingredient;
                for (int i = 0; i < array.length(); ++i) {
                    obj = array.getJSONObject(i);
                    ingredient = new HashMap<>();
                    ingredient.put("id", obj.getString("id"));
                    ingredient.put("name", obj.getString("name"));
                    ingredient.put("img_thumb", obj.getString("img_thumb"));
                    results.add(ingredient);
                }
            } else {
                success = false;
                errorMessage = jo.getString("message");
            }
        }
        catch (Exception e) {
            Logger.recordException(e);
            success = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String u) {
        try {
            if (success) {
                callback.onSuccess(results);
            } else {
                callback.onFailed(errorMessage);
            }
        }
        catch (Exception e) {
            Logger.recordException(e);
        }
    }
}
