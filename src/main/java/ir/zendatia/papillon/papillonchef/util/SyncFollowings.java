/*
 * Copies the user's followings from a server into the local database, at most once per week of the
 * year and one page at a time. start() checks and records the week, then after a short delay
 * resumes from the offset saved by an earlier run. Each FollowingsSyncTask fetches one page from
 * its offset, and its onPostExecute calls syncFrom again with the advanced offset until hasMore
 * turns false. The week marker and the saved offset in the lastTime_checked preferences let a
 * failed or interrupted run continue later.
 */
package ir.zendatia.papillon.papillonchef.util;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.LocalDatabase;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncFollowings {
    private Context context;
    /**
     * Shared by every task of this instance. Once it is false, syncFrom does nothing, so a new
     * instance is needed to run again.
     */
    private boolean hasMore = true;

    public SyncFollowings(Context context) {
        this.context = context;
    }

    public boolean start() {
        int w = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        final SharedPreferences prefs = context.getSharedPreferences("lastTime_checked", 0);
        int lastW = prefs.getInt("ltime_syncfollowings_w", -1);
        // The week is recorded before any fetch, so later start() calls in the same week return
        // false even while the first sync is still running.
        if (lastW != w) {
            context.getSharedPreferences("lastTime_checked", 0).edit().putInt("ltime_syncfollowings_w", w).apply();
            // new Handler() binds to the calling thread's Looper, so start() must be called from a
            // thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is 0 on a first run or after a complete sync; otherwise it is the
                    // offset stored after the last page that reported more to come.
                    final int lo = prefs.getInt("ltime_syncfollowings_lo", 0);
                    syncFrom(lo);
                }
            }, 500);

            return true;
        }
        return false;
    }

    private void syncFrom(final int offset) {
        if (hasMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FollowingsSyncTask syncTask = new FollowingsSyncTask(offset);
                    syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 500);
        }
    }

    private class FollowingsSyncTask extends AsyncTask<String, String, String> {
        private JSONArray users;
        private boolean succeeded = true;
        private int offset;

        FollowingsSyncTask(int offset) {
            this.offset = offset;
        }


        protected String doInBackground(String... args) {
            try {
                String url_get_followings = "https://api.recipes.example/310/user/following-to-sync/@user_hid/@offset";
                // The result of UserFunction.getUserHID and the current offset are substituted
                // into the URL template.
                url_get_followings = url_get_followings.replace("@user_hid", UserFunction.getUserHID(context)).replace("@offset", "" + offset);
                JSONObject json = JSONParser.get(url_get_followings, null, true, context);
                if (json.getInt("success") == 1) {   // succeeded
                    users = json.getJSONArray("users");
                    LocalDatabase followingsDb = new LocalDatabase(context);
                    // The offset advances by the number of users received, so from 20 with 10
                    // users it becomes 30.
                    offset += users.length();
                    for (int i = 0; i < users.length(); i++) {
                        followingsDb.addFollowing(users.getJSONObject(i).getString("hid"));
                    }
                    followingsDb.close();
                    // More pages are expected only when the count is a nonzero multiple of 10: 10
                    // or 20 continue, while 7 or 0 stop.
                    hasMore = users.length() % 10 == 0 && users.length() != 0;
                    if (!hasMore) {
                        int w = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                        context.getSharedPreferences("lastTime_checked", 0).edit().putInt("ltime_syncfollowings_w", w).apply();
                        // On completion the saved offset returns to 0, so the next week's run
                        // starts from the beginning.
                        context.getSharedPreferences("lastTime_checked", 0).edit().putInt("ltime_syncfollowings_lo", 0).apply();
                    }
                } else {
                    // A response without success 1 ends the loop but keeps both the week marker
                    // and the saved offset.
                    hasMore = false;
                }

            } catch (Exception e) {
                Logger.logSilently(e);
                // Any exception, including a network or JSON error, marks this page as failed.
                succeeded = false;
            }
            return null;
        }


        protected void onPostExecute(String s) {
            onSyncFinished(s);
        }

        protected void onSyncFinished(String s) {
            if (succeeded) {
                if (hasMore) {
                    // Stored only while more pages remain, so a restart resumes after the last
                    // completed page.
                    context.getSharedPreferences("lastTime_checked", 0).edit().putInt("ltime_syncfollowings_lo", offset).apply();
                }
                // Called even when hasMore is false; syncFrom then does nothing, which ends the
                // loop.
                syncFrom(offset);
            } else {
                // Clearing the week lets the next start() call retry, resuming from the last saved
                // offset.
                context.getSharedPreferences("lastTime_checked", 0).edit().putInt("ltime_syncfollowings_w", -1).apply();
            }

        }
    }
}
