/*
 * Receives GetUserStories results: an error message, possibly null, or the session id and story
 * maps.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import java.util.ArrayList;
import java.util.HashMap;

public interface GetUserStoriesListener {
    void onFailed(String errorMessage);
    void onStoriesFetched(String sessionId, ArrayList<HashMap<String, String>> stories);
}
