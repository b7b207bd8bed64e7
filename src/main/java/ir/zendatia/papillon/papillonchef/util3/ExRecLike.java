/*
 * Pushes the device's pending recipe likes and unlikes to the server in batches of ids read from
 * LocalDatabase. start() guards against overlapping runs with a "day,hour" stamp in shared
 * preferences and launches RecLikeTask on the thread pool. The task finishes all like batches
 * before any unlike batch, stops a phase after five failed posts, and clears the stamp to "-1,-1"
 * when done.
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

public class ExRecLike {
    private Context context;

    public ExRecLike(Context context) {
        this.context = context;
    }

    /**
     * Launches a task only when the stored stamp differs from the current one. At 23:00 on day 1
     * the stamp is "1,23"; a stored "1,23" means the last task launched this hour has not cleared
     * it, so false is returned.
     */
    public boolean start() {
        Calendar cal0 = Calendar.getInstance();
        String str0 = cal0.get(Calendar.DAY_OF_YEAR) + "," + cal0.get(Calendar.HOUR_OF_DAY);
        String str0s = this.context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE).getString("ltime_srl_dh", "-1,-1");
        if (!str0s.equals(str0))
        {
            // The synchronous commit stores the stamp before the task exists, so a repeat call
            // sees it at once.
            this.context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE).edit().putString("ltime_srl_dh",str0).commit();
            RecLikeTask recipeLikeTask = new RecLikeTask();
            // Uses the thread pool executor, so the task runs in parallel with other AsyncTasks.
            recipeLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        else return false;
    }

    @SuppressLint("StaticFieldLeak")
    private class RecLikeTask extends AsyncTask<String, Integer, String> {
        /**
         * Counts rejected or failed batches within one phase; a new task is built on each start().
         */
        private int failCount = 0;

        @Override
        protected String doInBackground(String... params) {
            LocalDatabase recipeLikeDb = null;
            try {
                recipeLikeDb = new LocalDatabase(context);
                ArrayList<String> hids;
                do {
                    // Batches that failed are left unmarked and may be fetched again. The loop
                    // exits on an empty fetch or once five failures are reached.
                    hids = recipeLikeDb.get50LikeHidsToSend(LocalDatabase.LIKE_RECIPE);
                    if (hids.size() > 0) {
                        boolean su = sendLikes(hids);
                        if (su) {
                            for (String hid : hids) {
                                recipeLikeDb.Update_OldState(LocalDatabase.LIKE_RECIPE, hid, 1);
                            }
                        } else {
                            failCount += 1;
                        }
                    }
                }
                while (hids.size() > 0 && failCount < 5);

                // Unlikes are attempted only when the like phase ended with fewer than five
                // failures, and they get a fresh count.
                if (failCount < 5) {
                    failCount = 0;
                    do {
                        hids = recipeLikeDb.get50UnLikeHidsToSend(LocalDatabase.LIKE_RECIPE);
                        if (hids.size() > 0) {
                            boolean su = sendUnlikes(hids);
                            if (su) {
                                for (String hid : hids) {
                                    // Accepted unlikes are deleted from the table rather than
                                    // marked with a state value.
                                    recipeLikeDb.like_delete(LocalDatabase.LIKE_RECIPE, hid);
                                }
                            } else {
                                failCount += 1;
                            }
                        }
                    } while (hids.size() > 0 && failCount < 5);
                }

            } catch (Exception ex) {
                // An exception ends the run early; the stamp is still cleared afterwards.
                Logger.logSilently(ex);
            } finally {
                if (recipeLikeDb != null) {
                    try {
                        recipeLikeDb.close();
                    } catch (Exception ex) {
                        Logger.logSilently(ex);
                    }
                }
            }

            // Resetting the stamp lets a later start() in the same hour launch again.
            context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE).edit().putString("ltime_srl_dh", "-1,-1").apply();

            return null;
        }

        private boolean sendUnlikes(ArrayList<String> hids) {
            boolean success = false;
            try {
                HashMap<String, String> params = new HashMap<>();
                // Session credentials are attached only for a logged-in user.
                if (UserFunction.isUserLoggedIn(context)) {
                    params.put("hid", UserFunction.getUserHID(context));
                    params.put("token", UserFunction.getUserToken(context));
                }
                String hidsString = Helper.convertArrayListToJsonString(hids);
                params.put("unlike", hidsString);
                Logger.logTodo();
                JSONObject jObj = JSONParser.post("https://api.recipes.example/310/recipe/like/", params, context);
                // Success requires "success" equal to 1. A failed post or an unreadable reply is
                // logged and treated as false.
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
                // Same request as sendUnlikes, carrying the id array under "like".
                params.put("like", hidsString);
                Logger.logTodo();
                JSONObject jObj = JSONParser.post("https://api.recipes.example/310/recipe/like/", params, context);
                int errCode = jObj.getInt("success");
                if (errCode == 1) success = true;
            } catch (Exception ex) {
                Logger.logSilently(ex);
            }
            return success;
        }
    }
}
