/*
 * Downloads ingredient records page by page on a background thread and merges them into the local
 * database. The first request URL is built from the saved update timestamp and last id. Each page
 * answered with code 200 is stored, and its next_url decides whether another page follows. After
 * each page the sync position is written back to preferences, so a later run resumes from there.
 * Any exception ends the loop, and the database helper is closed whenever it was created.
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

public abstract class IngredientSyncer {

    public static void syncIngredients(final Context context) {

        // Runs on the shared thread pool executor rather than the serial default, so it can
        // overlap with other AsyncTasks.
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] arg0) {
                // The task's varargs arrive as Object[]; the cast to Void[] succeeds because a
                // Void array is what gets passed in.
                return syncAll((Void[]) arg0);
            }

            // Returns null when the response has no next_url or reading it fails, and that null is
            // what ends the paging loop in syncAll.
            private String nextUrl(JSONObject responseJson) {
                try {
                    if (responseJson.has("next_url")) {
                        return responseJson.getString("next_url");
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                return null;
            }
            // Known ingredients are updated whatever their approved value, so approval changes
            // propagate. New ones are inserted only when approved equals the string 1. Any missing
            // field throws JSONException, which aborts the whole sync.
            private void saveIngredients(JSONObject responseJson, LocalDatabase dbHelper) throws JSONException {

                JSONArray ingredientsJsonArray = responseJson.getJSONArray("ingredients");
                for (int i = 0; i < ingredientsJsonArray.length(); i++) {
                    JSONObject currentIngredientObject = ingredientsJsonArray.getJSONObject(i);
                    String currentLoopIngredientId = currentIngredientObject.getString("id");
                    if(dbHelper.ingredientExists(currentLoopIngredientId)){
                        dbHelper.s0(currentLoopIngredientId, currentIngredientObject.getString("name"), currentIngredientObject.getString("is_group"), currentIngredientObject.getString("img_thumb"), currentIngredientObject.getString("approved"));
                    }else if(currentIngredientObject.getString("approved").equals("1")){
                        dbHelper.insertIngredient(currentLoopIngredientId, currentIngredientObject.getString("name"), currentIngredientObject.getString("is_group"), currentIngredientObject.getString("img_thumb"), currentIngredientObject.getString("approved"));
                    }
                }
            }
            // Remembers the sync position; the last id is reset once there is no further page
            private void saveSyncState(String nextUrl, JSONObject responseJson, SharedPreferences prefs) throws JSONException {
                // Nothing is saved unless both updated_at and last_id are present.
                if (!(!responseJson.has("updated_at") || !responseJson.has("last_id"))) {
                    int sua = responseJson.getInt("updated_at");
                    // For example, a final page with updated_at 500 stores 500 and 0, so the next
                    // run requests the path ending in /500/0.
                    int sli = (nextUrl != null) ? responseJson.getInt("last_id") : 0;

                    prefs.edit().putInt("s_siua", sua).putInt("s_sili", sli).apply();
                }
            }
            protected String syncAll(Void... voids) {
                LocalDatabase dbHelper = null;
                try {
                    dbHelper = new LocalDatabase(context);
                    SharedPreferences prefs = context.getSharedPreferences("UI_Properties", 0);
                    // Both path segments default to 0 when no sync has been saved, giving a first
                    // URL ending in /0/0.
                    String url = "https://api.cookbook.example/v1/ingredient/sync/" + prefs.getInt("s_siua", 0) + "/" + prefs.getInt("s_sili", 0);

                    while (url != null) {

                        JSONObject responseJson = HttpHelper.getJson(url, null, context);

                        // A response without a code field throws JSONException, which is caught
                        // below and ends the sync.
                        if (responseJson.getInt("code") == 200) {
                            saveIngredients(responseJson, dbHelper);
                            url = nextUrl(responseJson);
                            // Called only after the page is stored and the next URL is known,
                            // because whether last_id is kept depends on whether another page
                            // follows.
                            saveSyncState(url, responseJson, prefs);
                        } else {
                            // Any code other than 200 stops paging and leaves the saved position
                            // as it was.
                            url = null;
                        }
                    }
                }
                catch (Exception e){
                    Logger.recordException(e);
                }
                finally {
                    // The helper stays null if its constructor threw, so close is only attempted
                    // on a created helper.
                    if (dbHelper != null) {
                        dbHelper.close();
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

}
