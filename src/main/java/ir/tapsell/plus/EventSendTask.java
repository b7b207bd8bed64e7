/*
 * Sends a JSON state snapshot in the background only when it differs from the holder's last
 * result. The resulting string then goes to every tracked session whose id is in the given set.
 * doInBackground stores the new state in the holder before returning its text. onPostExecute hands
 * that text to onSent, which publishes it and then defers to the base class.
 */
package ir.tapsell.plus;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public final class EventSendTask extends StateTask {

    public EventSendTask(JsonResultHolder holder, HashSet<String> sessionIds, JSONObject state, long timestamp) {
        super(holder, sessionIds, state, timestamp);
    }

    @Override
    protected final void onSent(String response) {
        if (!TextUtils.isEmpty(response)) {
            SessionRegistry registry = SessionRegistry.getInstance();
            if (registry != null) {
                for (TrackedSession next : (Collection<TrackedSession>) registry.getSessions()) {
                    if (sessionIds.contains(next.getId())) {
                        next.getStatePublisher().publishState(response, timestamp);
                    }
                }
            }
        }
        super.onSent(response);
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        JsonResultHolder holder = this.holder;
        // An unchanged state returns null, so onSent skips publishing but still calls the base
        // onSent.
        if (JsonUtils.isEqual(state, holder.getResult())) {
            return null;
        }
        this.holder.setResult(state);
        return state.toString();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        onSent((String) obj);
    }
}
