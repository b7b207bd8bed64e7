/*
 * Background task that loads the story feed, the list of users with stories. First it starts a new
 * story session by storing a fresh random session id and its time in the story cache preferences.
 * GetUserStories later reads that id to key its per-user story cache. The task then follows
 * next_url pages and turns each user object into a string map. On the UI thread it passes the
 * collected list to the FeedListener or shows an error toast.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.zendatia.papillon.papillonchef.Logger;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.story.StoryHelper;
import ir.zendatia.papillon.papillonchef.story.StoryNet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFeedUsers extends AsyncTask<Void, Void, String> {

    /**
     * Starts true; a non-200 page or any exception clears it, and doInBackground restores it when
     * some users were already collected.
     */
    private boolean success = true;
    /**
     * Holds the latest "message" from any page, shown as a toast when showErrors is set.
     */
    private String message;
    private Context context;
    private FeedListener listener;
    private ArrayList<HashMap<String, String>> users;
    private boolean showErrors;

    GetFeedUsers(Context context, FeedListener listener, boolean showErrors) {
        this.context = context;
        this.listener = listener;
        this.showErrors = showErrors;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // A new session id per feed load changes the prefix of every per-user story cache key,
            // so stories cached under the previous session are no longer found.
            String sessionId = StoryHelper.generateRandomString(22);
            StoryHelper.putStringStoryCacheSharedPreferencesWithKey(context, "session_id", sessionId);
            StoryHelper.putLongStoryCacheSharedPreferencesWithKey(context, "session_id_renew_time", Calendar.getInstance().getTimeInMillis());

            this.users = new ArrayList<>();
            String nextUrl = null;
            int pageCount = 0;
            do {
                pageCount++;
                JSONObject jsonRes;
                // Only the first request carries the user credentials; later pages call next_url
                // as given, with no extra parameters.
                if (nextUrl == null) {
                    HashMap<String, String> params_ = new HashMap<>();
                    params_.put("user_hid", UserFunction.getUserHID(context));
                    params_.put("user_token", UserFunction.getUserToken(context));
                    jsonRes = StoryNet.get("https://story.app.example/v1/feed", params_, true, context);
                } else {
                    jsonRes = StoryNet.get(nextUrl, null, true, context);
                }

                int code = jsonRes.getInt("code");
                if (jsonRes.has("message")) {
                    message = jsonRes.getString("message");
                }
                if (code == 200) {
                    JSONObject result = jsonRes.getJSONObject("result");
                    try {
                        // A missing or JSON-null next_url ends paging after this page.
                        if (result.has("next_url") && !result.isNull("next_url")) {
                            nextUrl = result.getString("next_url");
                        } else {
                            nextUrl = null;
                        }
                    } catch (Exception e) {
                        Logger.recordException(e);
                        nextUrl = null;
                    }
                    JSONArray jsonArray = result.getJSONArray("users");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject user = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // "id" and "unseen" are required: if either is missing, getString throws
                        // to the outer catch, which fails the whole load without the
                        // partial-result recovery below.
                        map.put("id", user.getString("id"));
                        if (user.has("hid")) {
                            map.put("hid", user.getString("hid"));
                        }
                        if (user.has("name")) {
                            map.put("name", user.getString("name"));
                        }
                        if (user.has("pic_url")) {
                            map.put("pic_url", user.getString("pic_url"));
                        }
                        map.put("unseen", user.getString("unseen"));
                        if (user.has("special")) {
                            map.put("special", user.getString("special"));
                        }

                        // The state is computed from the fields put so far, so these lines must
                        // stay after them; feed_state and feed_state_initial start out equal.
                        String storyFeedState = "" + StoryHelper.getCircularFeedImageState(map, false);
                        map.put("feed_state", storyFeedState);
                        map.put("feed_state_initial", storyFeedState);

                        if (user.has("feed_type")) {
                            map.put("feed_type", user.getString("feed_type"));
                        } else {
                            // Users without feed_type get type 1, which GetUserStories treats as a
                            // plain, cacheable user story request.
                            map.put("feed_type", "1");
                        }
                        if (user.has("ad_user_id")) {
                            map.put("ad_user_id", user.getString("ad_user_id"));
                        }
                        if (user.has("ad_user_token")) {
                            map.put("ad_user_token", user.getString("ad_user_token"));
                        }
                        if (user.has("cl_in_st_pg")) {
                            map.put("cl_in_st_pg", user.getString("cl_in_st_pg"));
                        }

                        users.add(map);
                    }
                } else {
                    success = false;
                }
            }
            while (nextUrl != null && success && pageCount < 100);

            // A failed page after at least one page of users still counts as success with the
            // users gathered so far, and the message is dropped so no toast appears.
            if (!success && users.size() > 0) {
                message = null;
                success = true;
            }

        } catch (Exception e) {
            Logger.recordException(e);
            success = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String r) {
        try {
            if (success) {
                if (showErrors && message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
                listener.onUsersUpdated(users);
            } else {
                // This branch only shows a toast, with a generic text when the server sent no
                // message; no listener method is called.
                if (showErrors) {
                    if (message == null) {
                        message = "مشکلی پیش آمده است.";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
}
