/*
 * Loads a user's highlights from the server on a background thread and passes them to a
 * HighlightsListener on the main thread. doInBackground parses the reply into the private fetched
 * list. The caller's list is changed only in onPostExecute, which replaces its contents and calls
 * listener.b, or calls listener.a with the message and whether the server answered.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a user's highlights into the given list (replacing what it held), then reports on the main
 * thread. storyId, when given, asks the server which highlights already hold that story (StoryHighlight.f);
 * withEmpty asks for highlights that have no stories too (StoryHighlight.e), as the owner sees them.
 */
public class HighlightsFetchTask extends AsyncTask<Void, Void, String> {
    private final Activity activity;
    private final String userId;
    private final String storyId;
    private final boolean withEmpty;
    private final ArrayList<StoryHighlight> highlights;
    private final HighlightsListener listener;
    /**
     * Copied into highlights only after the whole reply parsed, so a failure midway leaves the
     * caller's list as it was.
     */
    private final ArrayList<StoryHighlight> fetched = new ArrayList<>();
    private boolean success = true;
    /**
     * Set only for a non-200 reply. A null reply or a thrown error leaves it false, which tells
     * the listener the request itself failed.
     */
    private boolean answered;
    private String message;

    public HighlightsFetchTask(Activity activity, String userId, String storyId, boolean withEmpty, ArrayList<StoryHighlight> highlights, HighlightsListener listener) {
        this.activity = activity;
        this.userId = userId;
        this.storyId = storyId;
        this.withEmpty = withEmpty;
        this.highlights = highlights;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // story_id is sent only when given. has_story is read as false whenever the reply
            // lacks it.
            if (storyId != null) {
                params.put("story_id", storyId);
            }
            params.put("with_empty", withEmpty ? "1" : "0");
            JSONObject json = HttpHelper.getJson("https://story.cookbook.example/v1/user/@stories_user_id/highlights".replace("@stories_user_id", userId), params, activity);
            if (json == null) {
                success = false;
                return null;
            }
            if (json.getInt("code") != 200) {
                answered = true;
                if (json.has("message")) {
                    message = json.getString("message");
                }
                success = false;
                return null;
            }
            JSONArray items = json.getJSONArray("highlights");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                StoryHighlight highlight = new StoryHighlight();
                highlight.a = item.getString("id");
                highlight.b = item.getString("name");
                highlight.c = item.has("pic_url") ? item.getString("pic_url") : null;
                highlight.d = 2;
                // A missing is_empty or has_story key counts as false instead of failing the
                // parse. A missing id or name throws and fails the whole fetch.
                highlight.e = item.has("is_empty") && item.getBoolean("is_empty");
                highlight.f = item.has("has_story") && item.getBoolean("has_story");
                fetched.add(highlight);
            }
        } catch (Exception e) {
            Logger.recordException(e);
            success = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // An exception thrown by either listener call is logged and swallowed here.
        try {
            if (success) {
                highlights.clear();
                highlights.addAll(fetched);
                listener.b(highlights);
            } else {
                listener.a(message, answered);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
}
