/*
 * Uploads picture likes and unlikes that were recorded on the device, in batches, from a
 * background AsyncTask. start() writes the current "day,hour" into shared preferences before
 * launching PicLikeTask, and refuses to launch while that stamp still matches. The task first
 * posts pending likes, then pending unlikes, updating LocalDatabase after each accepted batch.
 * Last, it resets the stamp to "-1,-1" so a later start() can run again.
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

public class ExPicLike {
    private Context context;

    public ExPicLike(Context context) {
        this.context = context;
    }

    /**
     * The result tells the caller whether a task was launched. For example, at 09:00 on day 200
     * the stamp is "200,9". If "200,9" is already stored, a task from this hour has not yet reset
     * it, and false is returned.
     */
    public boolean start() {
        Calendar cal0 = Calendar.getInstance();
        String str0 = cal0.get(Calendar.DAY_OF_YEAR) + "," + cal0.get(Calendar.HOUR_OF_DAY);
        String str0s = this.context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE).getString("ltime_spl_dh", "-1,-1");
        if (!str0s.equals(str0))
        {
            // Written synchronously so that any start() arriving right after this one finds the
            // stamp already set.
            this.context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE).edit().putString("ltime_spl_dh",str0).commit();
            PicLikeTask photoLikeTask = new PicLikeTask();
            // Runs on the thread pool executor instead of the serial default one.
            photoLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        else return false;
    }


    @SuppressLint("StaticFieldLeak")
    private class PicLikeTask extends AsyncTask<String, Integer, String> {
        /**
         * Reset per phase; a new task per start() means it always begins at zero.
         */
        private int failCount = 0;

        @Override
        protected String doInBackground(String... params) {
            LocalDatabase picLikeDb = null;
            try {
                picLikeDb = new LocalDatabase(context);
                ArrayList<String> hids;
                do {
                    // An unaccepted batch is not marked, so it can come back on the next fetch.
                    // Five failures or an empty fetch stop the loop.
                    hids = picLikeDb.get50LikeHidsToSend(LocalDatabase.LIKE_PICTURE);
                    if (hids.size() > 0) {
                        boolean su = sendLikes(hids);
                        if (su) {
                            for (String hid : hids) {
                                picLikeDb.Update_OldState(LocalDatabase.LIKE_PICTURE, hid, 1);
                            }
                        } else {
                            failCount += 1;
                        }
                    }
                }
                while (hids.size() > 0 && failCount < 5);

                // If five like posts failed, unlikes are skipped this run. Otherwise the count
                // restarts for the unlike phase.
                if (failCount < 5) {
                    failCount = 0;
                    do {
                        hids = picLikeDb.get50UnLikeHidsToSend(LocalDatabase.LIKE_PICTURE);
                        if (hids.size() > 0) {
                            boolean su = sendUnlikes(hids);
                            if (su) {
                                for (String hid : hids) {
                                    picLikeDb.like_delete(LocalDatabase.LIKE_PICTURE, hid);
                                }
                            } else {
                                failCount += 1;
                            }
                        }
                    } while (hids.size() > 0 && failCount < 5);
                }

            } catch (Exception ex) {
                // A database error stops both phases, but the stamp is still cleared below.
                Logger.recordException(ex);
            } finally {
                if (picLikeDb != null) {
                    try {
                        picLikeDb.close();
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }
            }

            // Clears the stamp whether the phases finished or were cut short by a caught error.
            context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE).edit().putString("ltime_spl_dh", "-1,-1").apply();

            return null;
        }

        private boolean sendUnlikes(ArrayList<String> hids) {
            boolean success = false;
            try {
                HashMap<String, String> params = new HashMap<>();
                // The user id and token are included only when a user is logged in.
                if (UserFunction.isUserLoggedIn(context)) {
                    params.put("hid", UserFunction.getUserHID(context));
                    params.put("token", UserFunction.getUserToken(context));
                }
                String hidsString = Helper.convertArrayListToJsonString(hids);
                params.put("unlike", hidsString);
                Logger.logTodo();
                JSONObject jObj = JSONParser.post("https://api.recipes.example/310/pic/like/", params, context);
                // The batch is accepted only when the reply's "success" is 1. Any thrown exception
                // is recorded and returns false.
                int errCode = jObj.getInt("success");
                if (errCode == 1) success = true;
            } catch (Exception ex) {
                Logger.recordException(ex);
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
                // Identical to sendUnlikes except that the id array goes under the "like" key.
                params.put("like", hidsString);
                Logger.logTodo();
                JSONObject jObj = JSONParser.post("https://api.recipes.example/310/pic/like/", params, context);
                int errCode = jObj.getInt("success");
                if (errCode == 1) success = true;
            } catch (Exception ex) {
                Logger.recordException(ex);
            }
            return success;
        }
    }
}
