/*
 * Fetches the stories of one user highlight on a background thread and reports them to a
 * GetUserStoriesListener on the main thread. doInBackground reads a cached session id and then
 * walks pages of results. The first page's URL is built from the user and highlight ids, and each
 * later page's URL is the previous response's next_url, up to 20 pages. Stories are added to one
 * list, and onPostExecute reports the session id and the list, or the failure message. The outcome
 * travels through fields written in the background and read after the task ends.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.story.view.GetUserStoriesListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class StoryHighlightTask extends AsyncTask<Void, Void, String> {
    private final GetUserStoriesListener callback;
    private final Context context;
    private final String userId;
    private final String highlightId;
    /**
     * Set only from a response that is not code 200 and carries a message; otherwise it stays
     * null, so onFailed may receive null.
     */
    private String errorMessage;
    private String sessionId;

    private ArrayList stories;
    private boolean success = true;
    /**
     * Handed unchanged to StoryUtils.addStoriesFromJson for every page; this class never reads it.
     */
    int[] scratch;

    public StoryHighlightTask(Context context, String userId, String highlightId, GetUserStoriesListener listener, int[] iArr) {
        this.context = context;
        this.userId = userId;
        this.highlightId = highlightId;
        this.callback = listener;
        this.scratch = iArr;
    }

    protected String fetchStories(Void... voidArr) {
        try {
            sessionId = StoryUtils.getCacheString(context, "session_id");
            stories = new ArrayList<>();
            int pageCount = 0;
            String nextUrl = null;
            JSONObject json;
            do {
                pageCount++;
                if (nextUrl == null) {
                    HashMap hashMap = new HashMap();
                    // The first page replaces both placeholders in the URL template with the ids
                    // and passes an empty map.
                    json = HttpHelper.getJson("https://story.storyhost.example/v1/user/@stories_user_id/stories/highlight/@highlight_id".replace("@stories_user_id", userId).replace("@highlight_id", highlightId), hashMap, context);
                } else {
                    json = HttpHelper.getJson(nextUrl, null, context);
                }

                // A page is accepted only when its code is 200. A missing code makes getInt throw,
                // which reaches the outer catch and fails the whole task.
                if (json != null && json.getInt("code") == 200) {
                    try {
                        if (json.has("next_url")) {
                            nextUrl = json.getString("next_url");
                        } else {
                            nextUrl = null;
                        }
                    } catch (Exception e) {
                        nextUrl = null;
                        Logger.recordException(e);
                    }
                    // A page whose stories fail to add clears success, which stops the loop after
                    // this page.
                    if (!StoryUtils.addStoriesFromJson(json.getJSONArray("stories"), stories, scratch)) {
                        success = false;
                    }
                } else if (json == null) {
                    success = false;
                } else if (json.has("message")) {
                    errorMessage = json.getString("message");
                    success = false;
                } else {
                    success = false;
                }
            } while (nextUrl != null && success && pageCount < 20);
            // Partial results still count as a success.
            if (!success && stories.size() > 0) {
                // For example, if page 1 adds 5 stories and page 2 returns code 500, success is
                // restored, onStoriesFetched receives those 5 stories, and errorMessage goes
                // unreported.
                success = true;
            }
            return null;
        } catch (Exception e) {
            // An exception skips the partial-result rescue, so any stories gathered before it are
            // not reported.
            Logger.recordException(e);
            success = false;
            return null;
        }
    }

    protected void deliverResult(String str) {
        try {
            if (success) {
                callback.onStoriesFetched(sessionId, stories);
            } else {
                callback.onFailed(errorMessage);
            }
        } catch (Exception e) {
            // If onStoriesFetched throws, onFailed also runs, so one listener can receive both
            // calls.
            Logger.recordException(e);
            callback.onFailed(errorMessage);
        }
    }

    @Override
    protected String doInBackground(Void[] voidArr) {
        // Runs on the AsyncTask worker thread. The String result is always null, because the
        // outcome is carried in fields instead.
        return fetchStories(voidArr);
    }

    @Override
    protected void onPostExecute(String str) {
        deliverResult(str);
    }
}
