/*
 * Fetches one user's stories, either from a per-session cache or from the network over up to 20
 * pages, and reports them to a GetUserStoriesListener. storyType, taken from the user's j, picks
 * the source. Types 2 and 4 always go to the network: 2 through StoryAdRequester, 4 through the
 * sponsored endpoint. Other types first try the cache and otherwise call the active-stories
 * endpoint, with type 3 adding ad parameters. The cache key combines the session_id stored by the
 * feed task with the user's a value, and network results that count as a success are written back
 * under it.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabemex.papad.StoryAdRequester;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.UserStory;
import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.StoryFeedUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class UserStoriesTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private StoryFeedUser user;
    private GetUserStoriesListener listener;
    private ArrayList stories;
    private String errorMessage;
    private String sessionId;
    private boolean success = true;
    private int userType;
    private int storyType;
    int[] positions;

    /**
     * Builds a bare user with only a and j set, so storyType resolves to 1 and no ad id or token
     * is sent.
     */
    public UserStoriesTask(Context context, String userId, int type, GetUserStoriesListener listener, int[] positions) {
        StoryFeedUser user = new StoryFeedUser();
        user.a = userId;
        user.j = 1;
        init(context, user, type, listener, positions);
    }

    UserStoriesTask(Context context, StoryFeedUser user, int type, GetUserStoriesListener listener, int[] positions) {
        init(context, user, type, listener, positions);
    }

    /**
     * Returns null when no session id was read, nothing is cached under the key, or parsing
     * throws. The caller then falls through to the network.
     */
    private ArrayList loadCachedStories() {
        try {
            if (sessionId == null)
                return null;

            // The key has the form sessionId:userId:stories, for example "abc:42:stories". A new
            // feed session therefore never reads an older session's entries.
            String caced_stories = StoryUtils.getCacheString(context, sessionId + ":" + user.a + ":stories");
            if (caced_stories == null)
                return null;

            Gson g = new Gson();
            ArrayList cacheArray = (ArrayList) g.fromJson(caced_stories , new TypeToken<ArrayList<UserStory>>(){}.getType());

            return cacheArray;
        } catch (Exception ex) {
            Logger.recordException(ex);
        }

        return null;
    }

    /**
     * A j of 0 is treated as 1, which selects the plain active-stories path.
     */
    private void resolveStoryType() {
        if (user.j != 0)
            this.storyType= user.j;
        else
            this.storyType = 1;
    }

    private void init(Context context, StoryFeedUser user, int type, GetUserStoriesListener listener, int[] positions) {
        this.context = context;
        this.user = user;
        this.listener = listener;
        this.userType = type;
        this.positions = positions;
        this.sessionId = null;
        resolveStoryType();
    }

    /**
     * Also records a timestamp under the same key plus ":time". Skipped when no session id was
     * cached.
     */
    private void saveStoriesToCache() {
        try {
            if (sessionId == null)
                return;

            Gson g = new Gson();
            String data = g.toJson(stories);
            if (data == null)
                return;

            StoryUtils.putCacheString(context, sessionId + ":" + user.a + ":stories", data);
            StoryUtils.putCacheLong(context , sessionId + ":" + user.a + ":stories:time" , Calendar.getInstance().getTimeInMillis());
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    protected String loadStories(Void... voids) {
        try {
            // Read once per run. If it is null, both the cache read and the cache write are
            // skipped.
            sessionId = StoryUtils.getCacheString(context, "session_id");

            stories = new ArrayList();
            int i = 0;
            boolean isNextUrl = false;
            String next_url = null;


            do {
                i++;
                JSONObject json = null;
                if (isNextUrl) {
                    json = HttpHelper.getJson(next_url, null, context);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_type", "" + userType);

                    if (storyType == 2 || storyType == 4) {
                        if (storyType == 2) {
                            if (user.k != null)
                                params.put("ad_user_id", user.k);

                            if (user.l != null)
                                params.put("ad_user_token", user.l);

                            json = StoryAdRequester.fetchStoryAd(context , params);
                        } else {
                            if (user.k != null)
                                params.put("ad_user_id", user.k);

                            if (user.l != null)
                                params.put("ad_user_token", user.l);

                            json = HttpHelper.getJson("https://story.recipes.example/v1/user/@stories_user_id/stories/sponsored".replace("@stories_user_id", user.a), params, context);
                        }
                    } else {
                        // The cache is consulted only before the first page. A hit replaces the
                        // list and returns at once with success still true, skipping paging and
                        // the cache write.
                        if (stories.isEmpty()) {
                            ArrayList cached_stories = loadCachedStories();
                            if (cached_stories != null) {
                                stories = cached_stories;
                                return null;
                            }
                        }


                        if (storyType == 3) {
                            params.put("is_ad", "1");

                            if (user.k != null)
                                params.put("ad_user_id", user.k);

                            if (user.l != null)
                                params.put("ad_user_token", user.l);
                        }

                        json = HttpHelper.getJson("https://story.recipes.example/v1/user/@stories_user_id/stories/active".replace("@stories_user_id", user.a), params, context);
                    }
                }

                // A null response from either source counts as a failure for this page.
                if (json != null) {
                    int code = json.getInt("code");
                    isNextUrl = false;
                    if (code == 200) {
                        // Paging continues whenever next_url is present and can be read as a
                        // string.
                        if (json.has("next_url")) {
                            try {
                                isNextUrl = true;
                                next_url = json.getString("next_url");
                            } catch (Exception e) {
                                Logger.recordException(e);
                                isNextUrl = false;
                                next_url = null;
                            }
                        }

                        // A false result from StoryUtils.addStoriesFromJson ends paging as a failure; stories gathered so
                        // far still count through the fallback below.
                        if (!StoryUtils.addStoriesFromJson(json.getJSONArray("stories"), stories, positions))
                            success = false;
                    } else {
                        // Only a non-200 response sets errorMessage. Other failures reach onFailed
                        // with whatever message is set, possibly null.
                        if (json.has("message"))
                            errorMessage = json.getString("message");
                        success = false;
                    }
                } else {
                    success = false;
                }
            } while (isNextUrl && success && i < 20);

            // As in the feed task, stories from earlier pages turn a later failure into success,
            // and that partial list is then cached.
            if (!success) {
                if (stories.size() > 0) {
                    success = true;
                }
            }

            if (success)
                saveStoriesToCache();
        } catch (Exception e) {
            success = false;
            Logger.recordException(e);
        }
        return null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return loadStories(voids);
    }


    protected void onResult(String result) {
        // Normally exactly one listener method runs. If onStoriesFetched throws, the catch still
        // calls onFailed, so a listener can receive both calls.
        try {
            if (success)
                listener.onStoriesFetched(sessionId , stories);
            else
                listener.onFailed(errorMessage);
        } catch (Exception e) {
            Logger.recordException(e);
            listener.onFailed(errorMessage);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }
}
