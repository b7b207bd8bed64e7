/*
 * Sends a request for a given request token and action token to the ad service and retries with
 * growing delays on failure. Constructing an AdRequester starts an AdRequestTask on the thread
 * pool. The task builds parameters from stored preferences, picks one of four URLs by mode and
 * production setting, and in its UI-thread callback either logs success or schedules a new task
 * with retryCount one higher. Retries stop once retryCount reaches the "rtce" setting, which
 * defaults to 5.
 */
package com.quabemex.papad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.HashMap;

import org.json.JSONObject;

class AdRequester {
    AdRequester(Context context, String reqToken, String actionToken, int mode) {
        new AdRequestTask(0,context,reqToken,actionToken,mode)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each instance is one attempt; the retry count is passed to the next attempt's constructor
     * rather than kept in shared state.
     */
    private static class AdRequestTask extends AsyncTask<String, Void, String> {
        private boolean success = true;
        private Context context;
        private String requestToken;
        private String actionToken;
        private int retryCount;
        private JSONObject response;
        int mode;

        AdRequestTask(int retryCount,Context context,String requestToken,String actionToken,int mode){
            this.retryCount=retryCount;
            this.context=context;
            this.requestToken=requestToken;
            this.actionToken=actionToken;
            this.mode=mode;
        }

        /**
         * Fails when the response code is not 200, and also when the response is null or lacks
         * "code", because getInt then throws into the catch.
         */
        protected String performRequest(String... params) {
            try {
                HashMap<String,String> requestParams = new HashMap<>();

                String apiKey = "YOUR_API_KEY";

                requestParams.put("ak", apiKey);

                String publisherId = AppPrefs2.getPublisherId(context);
                if(publisherId != null){
                    requestParams.put("pi",publisherId);
                }

                String appPackageName = AppPrefs2.getAppPackageName(context);
                if(appPackageName != null){
                    requestParams.put("pkg",appPackageName);

                    String value = AppPrefs2.encodePackageName(context);
                    if(value != null){
                        requestParams.put("en",value);
                    }
                }

                // Mode 1 uses the "soc" path and any other mode the plain path. A null token makes
                // replace throw, which counts as a failed attempt.
                if(mode==1){
                    response = NetworkHelper.requestJson((AdConfig.isProduction(context) ? "https://ads.example/v2/ad/soc/@req_token/@action_token" : "https://ads.example/v2/test/ad/soc/@req_token/@action_token").
                            replace("@req_token", this.requestToken).
                            replace("@action_token", actionToken), requestParams);
                }else{
                    response = NetworkHelper.requestJson((AdConfig.isProduction(context) ? "https://ads.example/v2/ad/@req_token/@action_token" : "https://ads.example/v2/test/ad/@req_token/@action_token").
                            replace("@req_token", this.requestToken).
                            replace("@action_token", actionToken), requestParams);
                }

                if(response.getInt("code")!=200){
                    success = false;
                }
            } catch (Exception e) {
                PapadLog.logException(e);
                success = false;
            }
            return null;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            try {
                if (this.success) {
                    PapadLog.logTagged("con","ok");
                } else {
                    PapadLog.logTaggedError("con","nok");

                    try{
                        // Example with the defaults of 5 and 3000 ms: failed attempts with
                        // retryCount 0 to 4 schedule retries after 3, 9, 27, 81 and 243 seconds.
                        // The attempt with retryCount 5 schedules nothing, which gives six
                        // attempts in all.
                        int maxRetryCountEver = AppPrefs2.getIntPref(context,"rtce",5);
                        if(retryCount < maxRetryCountEver){
                            // Retry with exponentially growing delay
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the looper of the thread that ran onPostExecute and
                                    // starts the next attempt on the thread pool with the same
                                    // tokens and mode.
                                    new AdRequestTask(retryCount+1,AdRequestTask.this.context,requestToken,actionToken,mode)
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            },(int)Math.pow(3,retryCount)*AppPrefs2.getLongPref(context,"rwt",3000));
                        }
                    } catch (Exception e) {
                        PapadLog.logException(e);
                    }
                }
            } catch (Exception e) {
                PapadLog.logException(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return performRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }
}
