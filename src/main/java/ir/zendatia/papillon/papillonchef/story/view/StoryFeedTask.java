/*
 * Loads the story feed, following next_url pages, into a list of StoryFeedUser objects and passes
 * it to the listener's b method on the main thread, optionally with a toast. Before paging,
 * loadFeed stores a fresh 22-character session_id and its renew time in the StoryUtils cache.
 * UserStoriesTask reads that id to key its per-user cache, so each feed load starts a new cache
 * namespace. loadFeed runs in the background and sets users, errorMessage and success, which
 * onResult reads afterwards.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.UserSession;
import ir.tapsell.plus.StoryFeedListener;
import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.StoryFeedUser;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryFeedTask extends AsyncTask<Void, Void, String> {

    private final StoryFeedListener callback;
    private Context context;
    private ArrayList users;
    private String errorMessage;
    private boolean success = true;
    private final boolean showToast;

    StoryFeedTask(Context context, StoryFeedListener callback, boolean showToast) {
        this.context = context;
        this.callback = callback;
        this.showToast = showToast;
    }

    protected String loadFeed(Void... voids) {
        try {
            String _session_id = StoryUtils.generateRandomId(22);
            StoryUtils.putCacheString(context, "session_id" , _session_id);
            StoryUtils.putCacheLong(context, "session_id_renew_time" , Calendar.getInstance().getTimeInMillis());


            users = new ArrayList();
            // i counts requests. The loop stops after 100 pages, on a non-200 code, on logout, or
            // when a response carries no usable next_url.
            int i = 0; boolean isNextUrl = false; String next_url = null;
            do {
                // Login is checked before every page, so a logout during paging stops the loop
                // with whatever users were already added.
                if (!UserSession.isLoggedIn(context)) {
                    success = false;
                    break;
                }

                i++;
                JSONObject json = isNextUrl ? HttpHelper.getJson(next_url, null, context) : HttpHelper.getJson("https://story.recipes.example/v1/feed", null, context);
                int code = json.getInt("code");
                // Reset for each response, so paging continues only if this page supplies a
                // non-null next_url.
                isNextUrl = false;
                // Each page's message overwrites the previous one, so the last message received is
                // the one that may be shown.
                if (json.has("message"))
                    errorMessage = json.getString("message");
                if (code == 200) {
                    if (json.has("next_url") && !json.isNull("next_url")) {
                        try {
                            isNextUrl = true;
                            next_url = json.getString("next_url");
                        } catch (Exception e) {
                            Logger.recordException(e);
                            isNextUrl = false;
                            next_url = null;
                        }
                    }
                    JSONArray items = json.getJSONArray("users");
                    for (int n = 0; n < items.length(); n++) {
                        JSONObject item = items.getJSONObject(n);
                        StoryFeedUser user = new StoryFeedUser();
                        // Only id and unseen are read unconditionally. If either is missing, the
                        // exception skips the partial-success fallback below and the load fails
                        // even when users were already gathered.
                        user.a = item.getString("id");
                        if (item.has("hid"))
                            user.b = item.getString("hid");
                        if (item.has("name"))
                            user.c = item.getString("name");
                        if (item.has("pic_url"))
                            user.d = item.getString("pic_url");
                        user.e = item.getBoolean("unseen");
                        if (item.has("special"))
                            user.f = item.getString("special");

                        user.h = StoryUtils.getStoryViewType(user , false);
                        user.i = user.h;

                        // Items without feed_type get j = 1, and items without cl_in_st_pg get m =
                        // 1.
                        if (item.has("feed_type")) {
                            user.j = item.getInt("feed_type");
                        } else {
                            user.j = 1;
                        }
                        if (item.has("ad_user_id"))
                            user.k = item.getString("ad_user_id");
                        if (item.has("ad_user_token"))
                            user.l = item.getString("ad_user_token");
                        if (item.has("cl_in_st_pg"))
                            user.m = item.getInt("cl_in_st_pg");
                        else
                            user.m = 1;

                        users.add(user);
                    }
                } else {
                    success = false;
                }
            } while (isNextUrl && success && i < 100);

            // Partial success: if earlier pages produced users, a later failure is ignored and its
            // message dropped. Example: page 1 returns 10 users and page 2 returns code 500, so
            // success becomes true and the 10 users are delivered with no toast.
            if (!success) {
                if (users.size() > 0) {
                    errorMessage = null;
                    success = true;
                }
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
                // On success a toast appears only if showToast is set and a message arrived. The
                // listener is called either way.
                if (showToast && errorMessage != null) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
                callback.b(users);
            } else {
                // On failure the listener is never called. Only a toast is shown, using a fixed
                // fallback text when no server message arrived.
                if (showToast) {
                    if (errorMessage == null)
                        errorMessage = "مشکلی پیش آمده است.";
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return loadFeed(voids);
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }
}
