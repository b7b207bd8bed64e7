/*
 * Sends locally recorded article likes, then unlikes, to the server in batches on a background
 * thread. start() compares a "day,hour" stamp with the one kept in shared preferences, stores the
 * new stamp and launches ArticleLikeTask. The task drains both queues from LocalDatabase and then
 * resets the stamp to "-1,-1". Until that reset happens, further start() calls in the same hour
 * launch nothing.
 */
package ir.zendatia.papillon.papillonchef.util3;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.LocalDatabase;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.UserFunction;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ExArticleLike {
    private Context context;

    public ExArticleLike(Context context) {
        this.context = context;
    }

    /**
     * Returns true only if a task was launched. On day 45 at 13:00 the stamp is "45,13". A stored
     * value equal to it means a task started this hour has not finished, so false is returned.
     */
    public boolean start() {
        Calendar cal0 = Calendar.getInstance();
        String str0 = cal0.get(Calendar.DAY_OF_YEAR) + "," + cal0.get(Calendar.HOUR_OF_DAY);
        String str0s = context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE).getString("ltime_sal_dh", "-1,-1");
        if (!str0s.equals(str0)) {
            // commit() writes synchronously, so the stamp is saved before the task starts and a
            // quick second start() already sees it.
            context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE).edit().putString("ltime_sal_dh", str0).commit();
            ArticleLikeTask articleLikeTask = new ArticleLikeTask();
            // The shared thread pool keeps this task from queuing behind other AsyncTasks on the
            // serial default executor.
            articleLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ArticleLikeTask extends AsyncTask<String, Integer, String> {
        /**
         * Counts failed posts in the current phase; each start() creates a new task, so it begins
         * at zero.
         */
        private int failCount = 0;

        @Override
        protected String doInBackground(String... params) {
            LocalDatabase articleLikeDb = null;
            try {
                articleLikeDb = new LocalDatabase(context);
                ArrayList<String> hIds;
                do {
                    // A failed batch stays unmarked and may be fetched again; the loop ends on an
                    // empty fetch or on the fifth failure.
                    hIds = articleLikeDb.get50LikeHidsToSend(LocalDatabase.LIKE_ARTICLE);
                    if (hIds.size() > 0) {
                        boolean su = sendLikes(hIds);
                        if (su) {
                            for (String hid : hIds) {
                                articleLikeDb.Update_OldState(LocalDatabase.LIKE_ARTICLE, hid, 1);
                            }
                        } else {
                            failCount += 1;
                        }
                    }
                }
                while (hIds.size() > 0 && failCount < 5);

                // The unlike phase runs only if the like phase did not give up, and the reset
                // gives it its own five attempts.
                if (failCount < 5) {
                    failCount = 0;
                    do {
                        hIds = articleLikeDb.get50UnLikeHidsToSend(LocalDatabase.LIKE_ARTICLE);
                        if (hIds.size() > 0) {
                            boolean su = sendUnlikes(hIds);
                            if (su) {
                                for (String hid : hIds) {
                                    articleLikeDb.like_delete(LocalDatabase.LIKE_ARTICLE, hid);
                                }
                            } else {
                                failCount += 1;
                            }
                        }
                    } while (hIds.size() > 0 && failCount < 5);
                }

            } catch (Exception ex) {
                // An error here ends both phases early; the stamp reset below still runs.
                Logger.logSilently(ex);
            } finally {
                if (articleLikeDb != null) {
                    try {
                        articleLikeDb.close();
                    } catch (Exception ex) {
                        Logger.logSilently(ex);
                    }
                }
            }

            // Clearing the stamp lets the next start() launch again, even within the same hour.
            context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE).edit().putString("ltime_sal_dh", "-1,-1").apply();

            return null;
        }

        private boolean sendUnlikes(ArrayList<String> hids) {
            boolean success = false;
            try {
                HashMap<String, String> params = new HashMap<>();
                // Credentials are sent only for a logged-in user; otherwise just the ids are
                // posted.
                if (UserFunction.isUserLoggedIn(context)) {
                    params.put("hid", UserFunction.getUserHID(context));
                    params.put("token", UserFunction.getUserToken(context));
                }
                String hidsString = Helper.convertArrayListToJsonString(hids);
                params.put("unlike", hidsString);
                Logger.logTodo();
                JSONObject jObj = JSONParser.post("https://api.recipes.example/310/article/like/", params, context);
                // Only a "success" value of 1 counts. Any exception while posting or reading the
                // reply is logged and yields false, which the caller counts as a failure.
                int errCode = jObj.getInt("success");
                if (errCode == 1) success = true;
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
            return success;
        }

        private boolean sendLikes(ArrayList<String> hids) {
            boolean success = false;
            try {
                HashMap<String, String> params = new HashMap<>();
                if (UserFunction.isUserLoggedIn(context)) {
                    params.put("hid", UserFunction.getUserHID(context));
                    params.put("token", UserFunction.getUserToken(context));
                }
                String hidsString = Helper.convertArrayListToJsonString(hids);
                // Same request as sendUnlikes, with the id array under "like" instead of "unlike".
                params.put("like", hidsString);
                Logger.logTodo();
                JSONObject jObj = JSONParser.post("https://api.recipes.example/310/article/like/", params, context);
                int errCode = jObj.getInt("success");
                if (errCode == 1) success = true;
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
            return success;
        }
    }
}
