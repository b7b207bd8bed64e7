/*
 * Downloads every page of categories in the background and writes them locally only after the walk
 * finishes. doInBackground starts at a fixed first page and follows next_url until a page lacks
 * it. It collects six fields per category into tmpCats and keeps the largest updated_at seen.
 * saveCategories then writes the rows through LocalDatabase.u1, and saveSyncVersion stores the
 * version in preferences, in that order. Any page whose code is not 200 ends the task with nothing
 * written.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CategorySync {
    public static void refreshCategories(Context ctx) {
        AsyncTask<Void, Void, String> syncCategoriesTask = new AsyncTask<Void, Void, String>() {

            // Holds the rows of all pages of one run. Each refreshCategories call creates a new
            // task, so separate runs never share this list.
            final ArrayList<HashMap<String, String>> tmpCats = new ArrayList<>();
            // Stays -1 unless some page carries updated_at, and in that case -1 is the value that
            // gets saved.
            int maxSyncVersion = -1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {

                String url = "https://api.cookbook.example/v1/cats/all";

                // loop for paging

                try {
                    while (url != null) {

                        JSONObject data = HttpHelper.getJson(url, null, ctx);
                        // parse data

                        if (data.getInt("code") == 200) {

                            // extract categories
                            final JSONArray categories = data.getJSONArray("categories");

                            // getString throws on a missing key. That abandons the whole sync
                            // through the outer catch, including the rows gathered from earlier
                            // pages.
                            for (int i = 0; i < categories.length(); i++) {
                                final JSONObject category = categories.getJSONObject(i);
                                final HashMap<String, String> tmp = new HashMap<>();
                                tmp.put("id", category.getString("id"));
                                tmp.put("name", category.getString("name"));
                                tmp.put("img_url", category.getString("img_url"));
                                tmp.put("parent_id", category.getString("parent_id"));
                                tmp.put("type", category.getString("type"));
                                tmp.put("list_order", category.getString("list_order"));
                                tmpCats.add(tmp);
                            }

                            // try to extract max sync version
                            int m = data.has("updated_at") ? data.getInt("updated_at") : -1;

                            // Example: pages with updated_at 12, none and 30 give max(12, -1, 30)
                            // = 30.
                            maxSyncVersion = Math.max(m, maxSyncVersion);

                            // for next page
                            url = null;

                            // try to extract next page
                            try {
                                // If reading next_url fails, it is logged and url stays null. The
                                // loop then ends and the pages fetched so far are still saved.
                                if (data.has("next_url"))
                                    url = data.getString("next_url");
                            } catch (Exception e) {
                                Logger.recordException(e);
                            }
                        } else {
                            // bad response, stop without saving anything
                            url = null;
                            return null;
                        }
                    }

                    // processing result

                    try {
                        // This runs only when every page answered with code 200. Categories are
                        // saved first, so the version is not recorded if saving them throws.
                        saveCategories();
                        saveSyncVersion(maxSyncVersion);
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }

                } catch (Exception e) {
                    Logger.recordException(e);
                }

                // The task's result is always null.
                return null;
            }

            private void saveSyncVersion(int newSyncVersion) {
                // Stored as an int under s_sclv in the private UI_Properties file; apply writes it
                // asynchronously.
                final SharedPreferences prefs = ctx.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
                prefs.edit().putInt("s_sclv", newSyncVersion).apply();
            }

            private void saveCategories() {
                final LocalDatabase db = new LocalDatabase(ctx);
                db.u1(tmpCats);
                db.close();
            }

        };

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the serial default. doInBackground ignores the two null arguments.
        syncCategoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
    }
}
