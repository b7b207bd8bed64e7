/*
 * Fetches the signed-in user's story-feed entry off the main thread and hands it to a
 * StoryFeedListener. doInBackground runs loadCurrentUser, which fills currentUser and the success
 * flag. onPostExecute then runs onResult on the main thread, which reads those two fields, so they
 * carry state between the two phases. Failure is never reported: on a non-200 code or any
 * exception the callback is simply not called.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.content.Context;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.StoryFeedListener;
import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.StoryFeedUser;

import org.json.JSONObject;

public class CurrentUserTask extends AsyncTask<Void, Void, String> {

    private final StoryFeedListener callback;
    private final Context context;
    private StoryFeedUser currentUser;
    private boolean success = true;

    CurrentUserTask(Context context, StoryFeedListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Every listed key is read with a strict getter, so a missing key throws into the catch below
     * and the whole load counts as failed. The return value is always null because results travel
     * through fields.
     */
    protected String loadCurrentUser(Void... voids) {
        try {
            JSONObject json = HttpHelper.getJson("https://story.recipes.example/v1/me", null, context);
            int code = json.getInt("code");
            if (code == 200) {
                JSONObject item = json.getJSONObject("user");
                currentUser = new StoryFeedUser();
                currentUser.a = item.getString("id");
                currentUser.b = item.getString("hid");
                currentUser.c = item.getString("name");
                currentUser.d = item.getString("pic_url");
                currentUser.e = item.getBoolean("unseen");
                currentUser.g = item.getBoolean("has_stories");


                // The one computed view type t goes into both h and i, and j is fixed at 1 because
                // no feed_type is read for this user.
                int t = StoryUtils.getStoryViewType(currentUser , true);
                currentUser.h = t;
                currentUser.i = t;
                currentUser.j = 1;
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            Logger.recordException(e);
        }
        return null;
    }

    protected void onResult(String result) {
        try {
            if (success) {
                callback.a(currentUser);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return loadCurrentUser(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }
}
