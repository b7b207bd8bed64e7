/*
 * Background task that fills the AdCache entry for one key. onPreExecute sets the key's prefetch
 * flag, and doInBackground fetches the response as a string only when nothing is stored yet.
 * onPostExecute stores the response when it parsed as JSON and its code, if present, is 200, then
 * clears the flag in every case.
 */
package com.quabemex.papad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

class AdPrefetchTask extends AsyncTask<String, Void, String> {
    private boolean success = true;
    private Context context;
    private HashMap params;
    private String cacheKey;
    private String cachedResponse;

    AdPrefetchTask(Context context, HashMap params,String cacheKey) {
        this.context=context;
        this.params=params;
        this.cacheKey=cacheKey;
    }

    /**
     * An existing value for the key, null parameters, a non-JSON body or a "code" other than 200
     * all mark the task failed. A body with no "code" field counts as success.
     */
    protected String fetchAd(String... params) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("c387b32f10_inv_"+1,Context.MODE_PRIVATE);
            String preVal = preferences.getString(cacheKey,null);
            if(preVal==null){
                if(this.params != null){
                    this.cachedResponse=NetworkHelper.requestString("https://ads.example/v2/ad",this.params);

                    JSONObject jsonObject = new JSONObject(cachedResponse);

                    if(jsonObject.has("code")){
                        if(jsonObject.getInt("code")!=200){
                            success=false;
                        }
                    }
                }else{
                    success=false;
                }
            }else{
                success=false;
            }

        } catch (Exception e) {
            PapadLog.logException(e);
            success = false;
        }
        return null;
    }

    protected void storeResult(String result) {
        super.onPostExecute(result);
        try{
            if (success) {
                AdCache.cacheAd(context,cacheKey,cachedResponse);
            }
        }catch(Exception ex){
            PapadLog.logException(ex);
        }

        // Called outside the try, so a failed store still clears the flag.
        AdCache.setPrefetching(context,cacheKey,false);
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchAd(params);
    }

    @Override
    protected void onPostExecute(String result) {
        storeResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AdCache.setPrefetching(context,cacheKey,true);
    }
}
