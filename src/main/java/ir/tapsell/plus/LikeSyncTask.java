/*
 * Background task that sends pending comment like and unlike changes to the server. Pending ids
 * sit in one preferences store as a comma-joined string under "ids_tosend", next to each id's
 * current counter. A second store keeps the counter last sent for each id. syncLikes computes each
 * id's delta, saves the new sent values and clears the queue, then posts likes and unlikes in
 * batches. postLikes hands a failed batch to requeueFailed, which reverses the saved values and
 * queues the ids again.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class LikeSyncTask extends AsyncTask {
    boolean active = true;
    private Context context = null;

    public LikeSyncTask(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the response "code" is 200. Any exception is logged and gives false.
     * On false the ids are queued again and their synced values stepped back.
     */
    private boolean postLikes(ArrayList<String> ids, boolean isLike) {
        try {

            // The endpoint is picked by isLike; the ids go as a JSON array string under "ids".
            String url = isLike ? "https://api.app.example/v1/comment/like" : "https://api.app.example/v1/comment/unlike";
            Logger.logTag((isLike) ? "like" : "unlike", ids.toString());
            HashMap<String, String> post = new HashMap<>();
            post.put("ids", Helper.convertArrayListToJsonString(ids));
            // Any other code, or any exception, falls through to the requeue below.
            if (HttpHelper.postWithParams(url, post, context).getInt("code") == 200) return true;
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        requeueFailed(ids, isLike);
        return false;


    }

    private void requeueFailed(ArrayList<String> ids, boolean isLike) {
        SharedPreferences like_prefs = PrefsProvider.getLikePrefs(context);
        SharedPreferences like_status = PrefsProvider.getLikeStatusPrefs(context);
        SharedPreferences.Editor status_editor = like_status.edit();
        StringBuilder queue = new StringBuilder(like_prefs.getString("ids_tosend", ""));
        for (String id : ids) {
            // A failed like lowers the saved value by 1 and a failed unlike raises it by 1, so the
            // next run sees that change again. For example, saved 2 after a failed like becomes 1,
            // and current 2 then gives delta 1.
            status_editor.putInt(id, like_status.getInt(id, 0) - (isLike ? 1 : -1));
            // Each id is wrapped in commas, so the queue holds empty entries between ids.
            // Splitting ",5,,7," gives "", "5", "", "7", and the empty strings are looked up like
            // any other id.
            queue.append(",").append(id).append(",");
        }
        status_editor.apply();
        like_prefs.edit().putString("ids_tosend", queue.toString()).apply();
    }

    protected String syncLikes(String... args) {
        try {
            SharedPreferences like_prefs = PrefsProvider.getLikePrefs(context);
            SharedPreferences like_status = PrefsProvider.getLikeStatusPrefs(context);
            SharedPreferences.Editor like_prefs_editor = like_prefs.edit();
            SharedPreferences.Editor like_status_editor = like_status.edit();
            String ids_string = like_prefs.getString("ids_tosend", "");


            // A queue without a comma is treated as holding nothing to send.
            if (ids_string.contains(",")) {
                String[] ids = ids_string.split(",");
                HashMap<String, Integer> counter_map_delta = new HashMap<>();
                for (String id : ids) {
                    if (id == null) continue;
                    int cur_counter = like_prefs.getInt(id, 0);
                    int pre_counter = like_status.getInt(id, 0);
                    // The delta is the current counter minus the last synced one. For example,
                    // synced 0 and current 2 gives 2. The synced value is stored now, before any
                    // post; a failed post steps it back and queues the id again.
                    if (cur_counter != pre_counter) {
                        int delta = cur_counter - pre_counter;
                        counter_map_delta.put(id, delta);
                        like_status_editor.putInt(id, cur_counter);
                    }
                }

                // The queue is cleared and the new saved values stored before any post, so after
                // this run an id stays queued only if requeueFailed adds it back.
                like_prefs_editor.putString("ids_tosend", "");
                like_prefs_editor.apply();
                like_status_editor.apply();
                ArrayList<String> likes = new ArrayList<>();
                ArrayList<String> likes_double = new ArrayList<>();
                ArrayList<String> unlikes = new ArrayList<>();
                ArrayList<String> unlikes_double = new ArrayList<>();

                // a delta of 2 or -2 is sent once more in a second round
                for (String id : counter_map_delta.keySet()) {
                    int delta = counter_map_delta.get(id);
                    // Only deltas of 1, 2, -1 and -2 are placed in a list. Any other nonzero delta
                    // is not posted, though its saved value was already updated above.
                    if (delta == 2) {
                        likes.add(id);
                        likes_double.add(id);
                    } else if (delta == 1) {
                        likes.add(id);
                    } else if (delta == -1) {
                        unlikes.add(id);
                    } else if (delta == -2) {
                        unlikes.add(id);
                        unlikes_double.add(id);
                    }
                }

                // ids are posted in batches of 100
                ArrayList<String> temp = new ArrayList<>();
                // With 250 likes, batches of 100 are posted at i = 99 and i = 199, and the last 50
                // after the loop.
                for (int i = 0; i < likes.size(); i++) {
                    temp.add(likes.get(i));
                    if ((i + 1) % 100 == 0) {
                        postLikes(temp, true);
                        temp = new ArrayList<>();
                    }
                }
                if (temp.size() > 0) {
                    postLikes(temp, true);
                    // temp is reset so that the next group starts empty.
                    temp = new ArrayList<>();
                }
                // A failed second-round batch is requeued like the first, which steps the saved
                // value back once more.
                for (int i = 0; i < likes_double.size(); i++) {
                    temp.add(likes_double.get(i));
                    if ((i + 1) % 100 == 0) {
                        postLikes(temp, true);
                        temp = new ArrayList<>();
                    }
                }
                if (temp.size() > 0) {
                    postLikes(temp, true);
                    temp = new ArrayList<>();
                }
                for (int i = 0; i < unlikes.size(); i++) {
                    temp.add(unlikes.get(i));
                    if ((i + 1) % 100 == 0) {
                        postLikes(temp, false);
                        temp = new ArrayList<>();
                    }
                }
                if (temp.size() > 0) {
                    postLikes(temp, false);
                    temp = new ArrayList<>();
                }

                for (int i = 0; i < unlikes_double.size(); i++) {
                    temp.add(unlikes_double.get(i));
                    if ((i + 1) % 100 == 0) {
                        postLikes(temp, false);
                        temp = new ArrayList<>();
                    }
                }
                if (temp.size() > 0) {

                    postLikes(temp, false);
                }


            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected Object doInBackground(final Object[] args) {
        // syncLikes always returns null.
        return syncLikes();
    }
}
