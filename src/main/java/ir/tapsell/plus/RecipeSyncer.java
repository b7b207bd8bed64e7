/*
 * Downloads recipe changes page by page on a background thread and mirrors them into
 * LocalDatabase. The first request URL carries two integer cursors read from the UI_Properties
 * preferences, 0 when never saved. Each page answering code 200 has its recipes written or
 * deleted, then its next_url is read and the cursors are saved before the next page is fetched. A
 * non-200 code, a missing next_url or any exception ends the loop, and exceptions are only logged.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecipeSyncer {

    public static void startRecipeSync(Context context) {
        new AsyncTask<Void, Object, String>() {
            @Override
            protected String doInBackground(Void... args) {
                try {
                    LocalDatabase dBHelper = new LocalDatabase(context);
                    SharedPreferences prefs = context.getSharedPreferences("UI_Properties", 0);
                    String url = "https://api.app.example/v1/recipe/sync/" + prefs.getInt("s_srua", 0) + "/" + prefs.getInt("s_srli2", 0);
                    // Follow the paginated sync until there is no next page or a request fails
                    while (url != null) {
                        JSONObject response = HttpHelper.getJson(url, null, context);
                        if (response.getInt("code") == 200) {
                            processRecipes(response, dBHelper);
                            // The next URL must be parsed before saving, because saveSyncState
                            // uses it to decide which last_id to store.
                            url = parseNextUrl(response);
                            saveSyncState(url, response, prefs);
                            continue;
                        }
                        // Any code other than 200 stops the sync without touching the saved
                        // cursors.
                        url = null;
                    }
                    dBHelper.close();
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                return null;
            }
            // Each recipe with approved equal to 1 takes one of two write paths, chosen by
            // t0(hid), that store the recipe, its user and its categories. Any other approved
            // value removes the recipe through j1 and also deletes its categories and ingredients.
            // A missing key throws JSONException, which aborts the whole sync.
            private void processRecipes(JSONObject response, LocalDatabase dBHelper) throws JSONException {
                JSONArray recipes = response.getJSONArray("recipes");
                for (int i = 0; i < recipes.length(); i++) {
                    JSONObject recipe = recipes.getJSONObject(i);
                    boolean approved = recipe.getInt("approved") == 1;
                    String hid = recipe.getString("hid");
                    if (approved) {
                        JSONObject user = recipe.getJSONObject("user");
                        JSONArray cats = recipe.getJSONArray("cats");
                        if (dBHelper.t0(hid)) {
                            dBHelper.F1(hid, recipe, user);
                            dBHelper.G1(hid, cats);
                        } else {
                            dBHelper.D(hid, recipe, user);
                            dBHelper.F(hid, cats);
                        }
                    } else {
                        dBHelper.j1(hid);
                        dBHelper.deleteRecipeCategories(hid);
                        dBHelper.deleteRecipeIngredients(hid);
                    }
                }
            }
            // Returns null when next_url is absent or unreadable, which ends the loop in
            // doInBackground.
            private String parseNextUrl(JSONObject response) {
                try {
                    if (response.has("next_url"))
                        return response.getString("next_url");
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                return null;
            }
            // Cursors are saved only when both fields are present. On the last page last_id is
            // stored as 0. For example, updated_at 500 with no next_url saves 500 and 0, so the
            // next sync's URL ends in /500/0.
            private void saveSyncState(String url, JSONObject response, SharedPreferences prefs) throws JSONException {
                if (response.has("updated_at") && response.has("last_id")) {
                    int updated_at = response.getInt("updated_at");
                    int last_id = (url != null)?response.getInt("last_id"):0;
                    prefs.edit().putInt("s_srua", updated_at).putInt("s_srli2", last_id).apply();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , new Void[] { null, null });
    }
}
