/*
 * Base for AsyncTask subclasses whose result is a String. When the task finishes, onPostExecute
 * hands the result to notifyListener, which tells the listener set earlier, if there is one. The
 * callback holder is kept for subclasses.
 */
package ir.tapsell.plus;

import android.os.AsyncTask;

public abstract class StringAsyncTask extends AsyncTask {

    protected final JsonResultHolder callback;

    private JsonDispatcher listener;

    public StringAsyncTask(JsonResultHolder jsonResultHolder) {
        this.callback = jsonResultHolder;
    }

    /**
     * The listener receives this task, not the string. With no listener set, nothing happens.
     */
    protected void notifyListener(String s) {
        JsonDispatcher jsonDispatcher = this.listener;
        if (jsonDispatcher != null) {
            jsonDispatcher.onTaskFinished(this);
        }
    }

    /**
     * The listener must be set before the task finishes, or no notification is sent.
     */
    public final void setListener(JsonDispatcher jsonDispatcher) {
        this.listener = jsonDispatcher;
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object result) {
        // A result that is not a String throws ClassCastException here.
        notifyListener((String) result);
    }
}
