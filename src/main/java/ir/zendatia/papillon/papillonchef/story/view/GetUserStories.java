/*
 * Background task that fetches the stories of one feed user, with a session-scoped cache. It reads
 * the session id that GetFeedUsers stored. For non-ad feed types, a list cached under that session
 * and user id is returned at once, without any network call. Otherwise it requests the user's
 * story endpoint, or an ad through StoryAd for feed type 2, and follows next_url pages, mapping
 * each story to a string map. A successful result is cached and reported to the listener on the UI
 * thread.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.zendatia.papillon.papillonchef.Logger;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.quabemex.papad.StoryAd;

import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.story.StoryHelper;
import ir.zendatia.papillon.papillonchef.story.StoryNet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserStories extends AsyncTask<Void, Void, String> {

    private Context context;
    /**
     * Feed user map: "id" builds the endpoint and cache keys, "feed_type" picks the request kind,
     * and the ad_user_id and ad_user_token entries are forwarded for ad types.
     */
    private HashMap<String, String> userParams;
    private boolean success = true;
    private String errorMessage, sessionId;
    private ArrayList<HashMap<String, String>> stories;
    private GetUserStoriesListener listener;
    /**
     * Sent as user_type with the first request only.
     */
    private int userType;
    private int feedType;

    /**
     * Shortcut for a plain user: builds a params map holding the id and feed type 1.
     */
    public GetUserStories(Context pContext, String id, int userType, GetUserStoriesListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("feed_type", "1");
        initialize(pContext, params, userType, listener);
    }

    GetUserStories(Context pContext, HashMap<String, String> params, int userType, GetUserStoriesListener listener) {
        initialize(pContext, params, userType, listener);
    }

    private void initialize(Context pContext, HashMap<String, String> params, int userType, GetUserStoriesListener listener) {
        this.context = pContext;
        this.userParams = params;
        this.listener = listener;
        this.userType = userType;
        this.sessionId = null;
        // Runs once at construction, so feedType stays fixed for the task even if userParams
        // changes later.
        parseFeedType();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Null when no feed load has stored one yet; a null session turns off both the cache
            // read and the cache write.
            sessionId = StoryHelper.getStringStoryCacheSharedPreferencesWithKey(context, "session_id");

            stories = new ArrayList<>();
            String nextUrl = null;
            int pageCount = 0;
            do {
                pageCount++;
                JSONObject jsonRes = null;
                if (nextUrl == null) {
                    HashMap<String, String> params_ = new HashMap<>();
                    params_.put("user_hid", UserFunction.getUserHID(context));
                    params_.put("user_token", UserFunction.getUserToken(context));
                    params_.put("user_type", "" + userType);

                    if (feedType != 2) {
                        // The cache is checked only before the first page, while nothing has been
                        // gathered yet.
                        if (stories.size() == 0) {
                            ArrayList<HashMap<String, String>> cachedStories = loadCachedStories();
                            if (cachedStories != null) {
                                stories = cachedStories;
                                // Returning here skips paging and caching; success is still true,
                                // so onPostExecute hands the cached list with the current session
                                // id to the listener.
                                return null;
                            }
                        }

                        // Type 3 still uses the user story endpoint but marks the request as an ad
                        // and forwards the ad credentials when present.
                        if (feedType == 3) {
                            params_.put("is_ad", "1");

                            if (userParams.get("ad_user_id") != null)
                                params_.put("ad_user_id", userParams.get("ad_user_id"));

                            if (userParams.get("ad_user_token") != null)
                                params_.put("ad_user_token", userParams.get("ad_user_token"));
                        }
                        // The user id replaces the placeholder in the path; a null id makes
                        // replace throw, which the outer catch turns into a failure.
                        jsonRes = StoryNet.get("https://story.app.example/v1/user/@stories_user_id".replace("@stories_user_id", userParams.get("id")), params_, true, context);
                    } else {
                        if (userParams.get("ad_user_id") != null)
                            params_.put("ad_user_id", userParams.get("ad_user_id"));

                        if (userParams.get("ad_user_token") != null)
                            params_.put("ad_user_token", userParams.get("ad_user_token"));

                        // Feed type 2 asks StoryAd for the response with the same credentials;
                        // this path never reads the cache.
                        jsonRes = StoryAd.getAd(context, params_);
                    }

                } else {
                    jsonRes = StoryNet.get(nextUrl, null, true, context);
                }

                // A null response from either source counts as a failure.
                if (jsonRes != null) {
                    int code = jsonRes.getInt("code");
                    if (code == 200) {
                        JSONObject result = jsonRes.getJSONObject("result");
                        try {
                            // Paging continues whenever the result has a next_url key.
                            if (result.has("next_url")) {
                                nextUrl = result.getString("next_url");
                            } else {
                                nextUrl = null;
                            }
                        } catch (Exception e) {
                            Logger.recordException(e);
                            nextUrl = null;
                        }
                        JSONArray jsonArray = result.getJSONArray("stories");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject story = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // Fields read with getString or getJSONObject without a has() check
                            // are required: any missing one throws to the outer catch and fails
                            // the whole fetch, dropping stories already parsed.
                            map.put("id", story.getString("id"));
                            map.put("user_id", story.getString("user_id"));
                            map.put("duration", story.getString("duration"));
                            map.put("unseen", story.getString("unseen"));

                            JSONObject pic = story.getJSONObject("pic");
                            map.put("pic_url", pic.getString("url"));
                            map.put("pic_thumb_url", pic.getString("url_thumb"));

                            if (story.has("clickables")) {
                                // Nested JSON such as clickables, viewers and see_more is stored
                                // as its JSON text, so the map stays string to string and can be
                                // cached with Gson.
                                map.put("clickables", story.getJSONArray("clickables").toString());
                            }

                            JSONObject screen = story.getJSONObject("screen");
                            map.put("screen_width", screen.getString("width"));
                            map.put("screen_height", screen.getString("height"));

                            if (story.has("created_at"))
                                map.put("created_at", story.getString("created_at"));

                            if (story.has("viewers")) {
                                JSONObject viewers = story.getJSONObject("viewers");
                                if (viewers != null) {
                                    map.put("viewers", viewers.toString());
                                }
                            }

                            if (story.has("see_more")) {
                                map.put("see_more", story.getJSONObject("see_more").toString());
                            }

                            if (story.has("show_more")) {
                                map.put("show_more", story.getString("show_more"));
                            }

                            if (story.has("rt")) {
                                map.put("rt", story.getString("rt"));
                            }

                            stories.add(map);
                        }
                    } else {
                        if (jsonRes.has("message")) {
                            errorMessage = jsonRes.getString("message");
                        }
                        success = false;
                    }
                } else {
                    success = false;
                }
            }
            while (nextUrl != null && success && pageCount < 20);

            // Stories from earlier pages turn a later failure into success; errorMessage keeps the
            // server text but is not delivered in that case.
            if (!success && stories.size() > 0) {
                success = true;
            }
            if (success) {
                cacheStories();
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
                listener.onStoriesFetched(sessionId, stories);
            } else {
                listener.onFailed(errorMessage);
            }
        } catch (Exception e) {
            Logger.recordException(e);
            // If a listener callback throws, onFailed is called as well, so a listener can receive
            // both onStoriesFetched and onFailed.
            listener.onFailed(errorMessage);
        }
    }

    /**
     * A non-numeric feed_type falls back to 1, the same as a missing one.
     */
    private void parseFeedType() {
        try {
            if (userParams.get("feed_type") != null) {
                feedType = Integer.parseInt(userParams.get("feed_type"));
            } else {
                feedType = 1;
            }
        } catch (Exception e) {
            Logger.logSilently(e);
            feedType = 1;
        }
    }

    private void cacheStories() {
        try {
            if (sessionId == null)
                return;

            String storiesJson = new Gson().toJson(stories);
            if (storiesJson == null)
                return;

            // Keys have the form session:userId:stories, with a ":time" sibling holding the save
            // time; that time is written but not read in this class.
            StoryHelper.putStringStoryCacheSharedPreferencesWithKey(context, sessionId + ":" + userParams.get("id") + ":stories", storiesJson);
            StoryHelper.putLongStoryCacheSharedPreferencesWithKey(context, sessionId + ":" + userParams.get("id") + ":stories:time", Calendar.getInstance().getTimeInMillis());
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    private ArrayList<HashMap<String, String>> loadCachedStories() {
        try {
            if (sessionId == null)
                return null;

            String storiesJson = StoryHelper.getStringStoryCacheSharedPreferencesWithKey(context, sessionId + ":" + userParams.get("id") + ":stories");
            // A missing entry or a Gson parse failure returns null, so doInBackground goes on to
            // the network request.
            if (storiesJson == null)
                return null;

            return new Gson().fromJson(storiesJson, new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType());
        } catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
    }
}
