/*
 * Callbacks for feed results: the user list or its failure, and the current user's entry.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import java.util.ArrayList;
import java.util.HashMap;

public interface FeedListener {
    void onUsersFailed();
    void onUsersUpdated(ArrayList<HashMap<String, String>> users);
    void onMeFailed();
    void onMeUpdated(HashMap<String, String> me);
}
