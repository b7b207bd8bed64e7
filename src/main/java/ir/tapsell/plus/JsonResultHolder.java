/*
 * Holds the latest JSONObject result. Each fetch, update or delete request is wrapped in its own
 * task and handed to the dispatcher.
 */
package ir.tapsell.plus;

import java.util.HashSet;

import org.json.JSONObject;

public final class JsonResultHolder {
    private final JsonDispatcher dispatcher;
    private JSONObject result;

    public JsonResultHolder(JsonDispatcher dispatcher) {
        super();
        this.dispatcher = dispatcher;
    }

    public final JSONObject getResult() {
        // Returns null until setResult has been called.
        return this.result;
    }

    public final void dispatch() {
        FetchTask task = new FetchTask(this);
        this.dispatcher.submit(task);
    }

    public final void queueUpdate(JSONObject object, HashSet set, long time) {
        // The task gets this holder, the set, the object and the time, and it runs whenever the
        // dispatcher runs it, not during this call.
        QueueUpdateTask task = new QueueUpdateTask(this, set, object, time);
        this.dispatcher.submit(task);
    }

    public final void queueDelete(JSONObject object, HashSet set, long time) {
        EventSendTask task = new EventSendTask(this, set, object, time);
        this.dispatcher.submit(task);
    }

    public final void setResult(JSONObject result) {
        this.result = result;
    }
}
