/*
 * Uploads pending story statistics of one type on a background thread. start launches a task that
 * runs at most once per two-minute window per type, sends pending rows from StoriesDB in batches
 * of 50, marks them synced on success, or deletes them when no user is logged in. It then removes
 * synced rows older than a day. A per-type timestamp in shared preferences is stamped at the start
 * of a run and reset to 0 at the end.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.zendatia.papillon.papillonchef.Logger;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.story.StoryNet;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SyncStoryStats {
    private Context context;
    private int type;

    /**
     * type selects which rows are read and which endpoint and parameters postStats uses.
     */
    public SyncStoryStats(Context context, int type){
        this.context = context;
        this.type = type;
    }

    public void start() {
        SendStatsTask sendStatsTask = new SendStatsTask(context, type);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        sendStatsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SendStatsTask extends AsyncTask<String, Void, String> {

        private Context context;
        private int type;
        /**
         * Counts failed uploads within one run; five failures end the loop.
         */
        private int failureCount = 0;
        SendStatsTask(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        @Override
        protected String doInBackground(String... urls) {
            try{
                SharedPreferences lastTimePref = context.getSharedPreferences("lastTime_checked", 0);
                long ltime = lastTimePref.getLong(lastSyncKey(), 0);
                Calendar prsnt_dt = Calendar.getInstance();
                long paresnt_t = prsnt_dt.getTimeInMillis();
                // The stored time defaults to 0, so the first run proceeds. Otherwise it proceeds
                // only if more than 120,000 ms have passed since the stamp. If an exception skips
                // the reset below, the stamp blocks further runs of this type for two minutes.
                if (paresnt_t > (ltime + (1000 * 60 * 2))) {
                    SharedPreferences.Editor data = lastTimePref.edit();
                    data.putLong(lastSyncKey(), paresnt_t);
                    data.apply();
                    StoriesDB db = new StoriesDB(context);
                    ArrayList<HashMap<String, String>> items;
                    // Each pass reads the first 50 pending rows again. Synced or deleted rows drop
                    // out, so 120 rows that all succeed go out as 50, 50 and 20, and then an empty
                    // read stops the loop. A failed batch is retried until failureCount reaches 5.
                    do {
                        items = db.getStatsToSend(type, 50);
                        if (items.size() > 0) {
                            if(UserFunction.isUserLoggedIn(context)) {
                                if (postStats(items)) {
                                    for (int c = 0; c < items.size(); c++) {
                                        HashMap<String, String> story = items.get(c);
                                        db.setSynced(type, story.get("user_id"), story.get("id"));
                                    }
                                } else {
                                    failureCount++;
                                }
                            } else {
                                // Without a logged-in user the pending rows are deleted rather
                                // than kept for a later upload.
                                for (int c = 0; c < items.size(); c++) {
                                    HashMap<String, String> story = items.get(c);
                                    db.delete(type, story.get("user_id"), story.get("id"));
                                }
                            }
                        }
                    } while (items.size() > 0 && failureCount < 5);
                    trimOldStats(db, prsnt_dt);
                    db.close();
                    SharedPreferences sharedPreference = context.getSharedPreferences("lastTime_checked", 0);
                    SharedPreferences.Editor editor = sharedPreference.edit();
                    // Resetting to 0 lets the next start run at once instead of waiting out the
                    // two-minute window.
                    editor.putLong(lastSyncKey(), 0);
                    editor.apply();
                }
            } catch (Exception e){
                Logger.recordException(e);
            }
            return null;
        }

        private void trimOldStats(StoriesDB db, Calendar c){
            long current_time = c.getTimeInMillis();
            // The cutoff is one day, 86,400,000 ms, before now; for example a now of 100,000,000
            // deletes synced rows with f below 13,600,000.
            long time_diff = current_time - (1000 * 60 * 60 * 24);
            db.deleteOldStats(type, time_diff);
        }

        /**
         * Sends the user credentials plus the batch as a JSON array of {"id", "user_id"} objects.
         * Types 1, 2 and 4 use the seen endpoint and 5 and the rest the report endpoint; only 2, 4
         * and 5 add a "type" parameter. It succeeds only when the response field code is 200, and
         * any exception, including a null response, counts as a failure.
         */
        private boolean postStats(ArrayList<HashMap<String,String>> items){
            try{
                HashMap<String, String> params = new HashMap<>();
                params.put("user_hid", UserFunction.getUserHID(context));
                params.put("user_token", UserFunction.getUserToken(context));
                String url;
                String stories_str = new Gson().toJson(items);
                params.put("stories", stories_str);
                switch (type){
                    case 1:
                        url = "https://stories.example/v1/mark-seen";
                        break;
                    case 2:
                        url = "https://stories.example/v1/mark-seen";
                        params.put("type", "" + type);
                        break;
                    case 4:
                        url = "https://stories.example/v1/mark-seen";
                        params.put("type", "" + type);
                        break;
                    case 5:
                        url = "https://stories.example/v1/report";
                        params.put("type", "" + type);
                        break;
                    default:
                        url = "https://stories.example/v1/report";
                }
                JSONObject jsonObject = StoryNet.post(url, params, context);
                return jsonObject.getInt("code") == 200;
            }catch (Exception e){
                Logger.recordException(e);
                return false;
            }
        }

        private String lastSyncKey(){
            // The key is per type, so different stat types are throttled independently.
            return "ltime_story_sync_stats_ms_" + type;
        }
    }
}
