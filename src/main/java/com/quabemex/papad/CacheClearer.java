/*
 * Empties a fixed private shared-preferences file on a background thread. Constructing a
 * CacheClearer starts the work at once, and no result is returned or reported.
 */
package com.quabemex.papad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

class CacheClearer {
    CacheClearer(Context context) {
        // THREAD_POOL_EXECUTOR lets this run in parallel with other AsyncTasks instead of waiting
        // on the serial default executor.
        new ClearPrefsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private static class ClearPrefsTask extends AsyncTask<String, String, String> {
        private Context context;

        ClearPrefsTask(Context context) {
            this.context = context;
        }

        protected String clearPreferences(String... args) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("c387b32f10_inv_1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                // apply commits asynchronously and the task returns null either way, so the caller
                // can't tell when the cleared file reaches disk.
                editor.apply();

            } catch (Exception ex) {
                PapadLog.logException(ex);
            }

            return null;
        }

        @Override
        protected String doInBackground(String... args) {
            return clearPreferences(args);
        }
    }
}
