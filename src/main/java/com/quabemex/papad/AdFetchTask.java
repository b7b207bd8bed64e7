/*
 * Background task that gets the ad configuration for an AdWebView and reports back on the UI
 * thread. doInBackground builds the request parameters, uses a cached response in production when
 * allowed, and otherwise posts to the production or test endpoint. onPostExecute then passes the
 * JSON to the view or reports failure code 110. The success and response fields carry the outcome
 * from the background thread to the UI thread.
 */
package com.quabemex.papad;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

class AdFetchTask extends AsyncTask<String, Void, String> {
    private boolean success = true;
    private Context context;
    private AdWebView listener2;
    private int requestType;
    private HashMap params;
    private boolean useCache;
    private JSONObject response;

    AdFetchTask(Context context, AdWebView listener2,int requestType,HashMap params,boolean useCache) {
        this.context=context;
        this.listener2=listener2;
        this.requestType=requestType;
        this.params=params;
        this.useCache=useCache;
    }

    /**
     * A null parameter map, a null response or an exception marks the task failed, and the
     * returned string is always null.
     */
    protected String fetchAd(String... params) {
        try {
            HashMap params2 = PapadLog.buildParams(this.context,this.requestType,this.params,false);

            if(params2 != null){
                if(AdConfig.isProduction(context)){
                    if(useCache){
                        // A cache hit skips the network, while a miss or an expired entry falls
                        // through to the POST below.
                        this.response = AdCache.getCachedAd(this.context,"https://ads.example/v2/ad",params2);
                    }

                    if(this.response == null){
                        this.response = NetworkHelper.requestJsonPost("https://ads.example/v2/ad",params2);
                    }
                }else{
                    // Outside production the cache is never read.
                    this.response = NetworkHelper.requestJsonPost("https://ads.example/v2/test/ad",params2);
                }

                if(this.response == null){
                    success = false;
                }
            } else {
                success = false;
            }

        } catch (Exception e) {
            PapadLog.logException(e);
            success = false;
        }
        return null;
    }

    /**
     * Hands the response to the view on success, or reports failure with code 110; with no view
     * set, nothing happens.
     */
    protected void handleResult(String result) {
        super.onPostExecute(result);
        try {
            if (success) {
                if(listener2 != null){
                    if(response != null){
                        listener2.setAdConfig(response);
                    }
                }
            } else {
                if(listener2 != null){
                    listener2.handleLoadFailure(110);
                }
            }
        } catch (Exception e) {
            PapadLog.logException(e);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchAd(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
