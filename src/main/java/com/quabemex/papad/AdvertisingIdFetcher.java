/*
 * Refreshes the stored advertising ID in the background when it is stale or a refresh is forced.
 * The constructor makes the checks and starts AdvertisingIdTask, which reads the ID from Google
 * Play services and stores it with the time of the check. The "igairc" preference serves both as
 * an in-progress flag, so a new fetch starts only after the running one clears it.
 */
package com.quabemex.papad;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Calendar;

class AdvertisingIdFetcher {
    AdvertisingIdFetcher(Context context, boolean forceRefresh) {
        boolean isConnected = NetworkUtils.isConnected(context);
        if(isConnected) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Example with the default "ltig" of 3600000 ms: an ID stored two hours ago is
            // refreshed, while one stored 30 minutes ago is refreshed only when forceRefresh is
            // set. With no connection nothing starts, even when forced.
            if((currentTime - AppPrefs2.getAdvertisingIdTimestamp(context) > AppPrefs2.getLongPref(context,"ltig", 3600000)) || forceRefresh) {
                if(!AppPrefs2.getBooleanPref(context,"igairc",false)){
                    AppPrefs2.setBooleanPref(context,"igairc",true);
                    AdvertisingIdTask aDT=new AdvertisingIdTask(context,currentTime);
                    aDT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    private static class AdvertisingIdTask extends AsyncTask<String, Void, String> {
        private Context context;
        private long timestamp;

        AdvertisingIdTask(Context context, long timestamp) {
            this.context = context;
            this.timestamp = timestamp;
        }

        protected String fetchAdvertisingId(String... params) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                AppPrefs2.setAdvertisingId(context, adInfo.getId());
                // Stores the time captured before the task started, not the time the lookup
                // finished.
                AppPrefs2.setAdvertisingIdTime(context, timestamp);
                // The flag is cleared after the fetch, whether it succeeds or throws.
                AppPrefs2.setBooleanPref(context,"igairc",false);
            } catch (Exception e) {
                PapadLog.logException(e);
                AppPrefs2.setBooleanPref(context,"igairc",false);
            }
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchAdvertisingId(params);
        }
    }
}
