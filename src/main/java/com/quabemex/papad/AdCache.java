/*
 * Keeps one prefetched ad response per request URL in a private SharedPreferences file, hands each
 * one out at most once, and keeps the cache topped up. getCachedAd turns the endpoint and
 * parameters into a key with buildUrl, then reads and removes any stored response through
 * readCachedAd. It then starts an AdPrefetchTask unless that key's prefetch flag is already set.
 * The task sets the flag through setPrefetching before it runs, stores a fresh response with
 * cacheAd and clears the flag afterwards, while the stored creation time lets stale entries be
 * dropped on read.
 */
package com.quabemex.papad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class AdCache {
    /**
     * Returns the cached response for the request, or null when none is stored, it has expired or
     * anything throws. A prefetch for the same key starts on both a hit and a miss, so a later
     * call can find a fresh entry. The "t" parameter picks the per-type expiry setting, and a null
     * parameter map ends in the catch with null.
     */
    static JSONObject getCachedAd(Context context,String url,HashMap params){
        try{
            String cKey = AdCache.buildUrl(url,params);

            JSONObject result = AdCache.readCachedAd(context,cKey,(String)params.get("t"));

            if(!isPrefetching(context,cKey)){
                new AdPrefetchTask(context,params,cKey).execute();
            }

            return result;
        }catch(Exception ex){
            PapadLog.logException(ex);
            return null;
        }
    }

    /**
     * A stored entry is single-use: a hit removes both the value and its timestamp before
     * returning it. Example with the default lifetime of 1200000 ms from the "ciatma"+t setting:
     * an entry created at 5000 is still served at 1205000 and discarded from 1205001 on.
     */
    private static JSONObject readCachedAd(Context context,String key,String t){
        try{

            SharedPreferences preferences = context.getSharedPreferences("c387b32f10_inv_"+1,0);
            long cAt = preferences.getLong(key+"_created_at",0);

            // A timestamp of 0 means no entry was written for this key.
            if(cAt==0){
                return null;
            }

            if(now()> cAt + AppPrefs2.getLongPref(context,"ciatma"+t,1200000)){
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.remove(key+"_created_at");
                editor.apply();
                return null;
            }

            String value = preferences.getString(key,null);

            if(value!=null){
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.remove(key+"_created_at");
                editor.apply();
                return new JSONObject(value);
            }

            return null;
        }catch(Exception ex){
            PapadLog.logException(ex);
            return null;
        }
    }

    /**
     * Falls back to 0 on failure; cacheAd would then record a timestamp that readCachedAd treats
     * as no entry.
     */
    private static long now(){
        try{
            return Calendar.getInstance().getTimeInMillis();
        }catch(Exception ex){
            PapadLog.logException(ex);
            return 0;
        }
    }

    private static boolean isPrefetching(Context context,String key){
        try{
            SharedPreferences preferences = context.getSharedPreferences("c387b32f10_inv_"+1,0);
            return preferences.getBoolean("irafi_"+key,false);
        }catch(Exception ex){
            PapadLog.logException(ex);
            return false;
        }
    }

    /**
     * Builds the key as url?k=v&k=v, leaving out the "ua" entry so the key does not vary with it,
     * then cuts the trailing separator. If every key is "ua", only "?" is appended and then cut,
     * which gives back the plain url. Non-String keys or values throw ClassCastException.
     */
    private static String buildUrl(String url,HashMap params){
        if(params!=null){
            if(params.size()>0){
                StringBuilder stringBuilder = new StringBuilder(url);
                stringBuilder.append("?");
                for(Object key : params.keySet()){
                    if(!((String)key).equals("ua")){
                        stringBuilder.append((String)key);
                        stringBuilder.append("=");
                        stringBuilder.append((String)params.get(key));
                        stringBuilder.append("&");
                    }
                }

                url = stringBuilder.toString();

                url = url.substring(0,url.length()-1);
            }
        }

        return url;
    }

    /**
     * Only constructs a CacheClearer and drops the reference, so any effect comes from that
     * constructor.
     */
    public static void initialize(Context context) {
        CacheClearer cacheClearer=new CacheClearer(context);
    }

    /**
     * Writes the value and its creation time in one apply, so readCachedAd sees both together.
     */
    static void cacheAd(Context context,String key,String value){
        try{
            SharedPreferences prefs = context.getSharedPreferences("c387b32f10_inv_"+1,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key,value);
            editor.putLong(key+"_created_at",now());
            editor.apply();
        }catch(Exception ex){
            PapadLog.logException(ex);
        }
    }

    /**
     * Sets or clears the "irafi_"-prefixed flag that getCachedAd checks, so no second prefetch
     * starts for the same key.
     */
    static void setPrefetching(Context context,String key,boolean value){
        try{
            SharedPreferences prefs = context.getSharedPreferences("c387b32f10_inv_"+1,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("irafi_"+key,value);
            editor.apply();
        }catch(Exception ex){
            PapadLog.logException(ex);
        }
    }
}
