/*
 * Static helpers over one private SharedPreferences file, plus device and app facts used when
 * building requests. Typed getters and setters wrap that file, and other helpers keep the
 * advertising ID and its timestamp, a per-install random ID, the last session time and user info
 * filtered through AdFilter. Most setters apply asynchronously and log failures. The plain getters
 * and setIntPref and setLongPref let exceptions reach the caller.
 */
package com.quabemex.papad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public abstract class AppPrefs2 {

    public static void setStringPref(Context context, String key, String value) {
        try{
            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putString(key, value);
            edit.apply();
        }catch(Exception ex){
            PapadLog.logException(ex);
        }
    }

    /**
     * JSONObject.get throws for a missing key rather than returning null, so has does the real
     * check; a JSON null is held as JSONObject.NULL and therefore counts as present.
     */
    public static boolean hasValue(JSONObject object,String key){
        try{
            return object.has(key) && object.get(key) != null;
        } catch (Exception ex) {
            PapadLog.logException(ex);
            return false;
        }
    }



    /**
     * Returns the version code as a string, or "-1" when the package lookup failed and was logged.
     * It returns "0" when logging that failure throws.
     */
    static String getAppVersion(Context context){
        PackageInfo packageInfo = null;
        try{
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(),0);
        }catch(Exception ex){
            try{
                PapadLog.logException(ex);
                PapadLog.logTaggedError("vError", "error");
            } catch (Exception exception2) {
                return "0";
            }
        }

        try{
            if(packageInfo != null) {
                return ""+packageInfo.versionCode;
            }else{
                return "-1";
            }
        } catch (Exception ex) {
        }

        return "0";
    }

    /**
     * Removes the dots from the package name, then replaces each character found in the first
     * table with the character at the same position in the second; characters not in the first
     * table pass through. Returns null when the package name cannot be read.
     */
    public static String encodePackageName(Context context){
        String apn = getAppPackageName(context);
        if(apn!=null){
            apn = apn.replace(".","");
            char[] bytes = new char[apn.length()];

            // Map each character through a fixed substitution table
            for(int i=0;i<apn.length();i++){
                char c = apn.charAt(i);
                int index = "NkSqJ5RhaIv38PZo1zYtrLjieCwVsOHdpfF0:n7x4D-TGB9Ay6mEuQ;bMcUXlWK2g_".indexOf(c);
                if(index != -1) {
                    bytes[i] = "Pt0lJUxkyi7adGm5eQ8E:cw1ruZ64V3IN-9M2KYSqnOHjWpXfCbzRvhgFTDoLB_As;".charAt(index);
                }else{
                    bytes[i]=c;
                }
            }

            return new String(bytes);
        }
        return null;
    }

    /**
     * Starts a background refresh when the Play services class is present, then at once returns
     * the last stored ID from "lkgai". A refresh started by this call is seen only by a later
     * call, and the result is null when no ID has been stored.
     */
    static String getAdvertisingId(Context context,boolean forceGet) {
        try {
            if (AppPrefs2.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient")) {
                AdvertisingIdFetcher advertisingIdFetcher = new AdvertisingIdFetcher(context,forceGet);
            }
        } catch (Exception e) {
            try{
                PapadLog.logException(e);
            } catch (Exception e2) {
                PapadLog.logException(e2);
                return null;
            }
        }

        try {
            return AppPrefs2.getPrefs(context).getString("lkgai", null);
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }

        return null;
    }

    /**
     * Returns 0 when no time is stored, which makes AdvertisingIdFetcher treat the ID as stale.
     */
    static Long getAdvertisingIdTimestamp(Context context) {
        try {
            return Long.valueOf(AppPrefs2.getPrefs(context).getLong("ltmgai", 0));
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }

        return Long.valueOf(0);
    }

    /**
     * Every helper here reads and writes this one file, while AdCache keeps its entries in a
     * separate file.
     */
    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("c387b32f10_"+1, Context.MODE_PRIVATE);
    }

    public static String getAppPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }

        return null;
    }

    static String getPublisherId(Context context){
        try {
            return AppPrefs2.getStringPref(context, "pbid", null);
        }catch (Exception ex){
            PapadLog.logException(ex);
        }

        return null;
    }

    static int getArmValue(Context context){
        try {
            return AppPrefs2.getIntPref(context, "arm", 0);
        }catch (Exception ex){
            PapadLog.logException(ex);
        }

        return 0;
    }

    static int getScreenDensity(Context context){
        try {
            return context.getResources().getDisplayMetrics().densityDpi;
        }catch (Exception ex){
            PapadLog.logException(ex);
        }

        return 0;
    }

    static int getSdkVersionCode() {
        return 1005;
    }

    /**
     * Creates and stores a random UUID on the first call and returns the same value afterwards.
     * apply updates the in-memory preferences at once, so a second call before the disk write
     * still sees it.
     */
    static String getOrCreateUuid(Context context){
        SharedPreferences prefs = null;
        try {
            prefs = AppPrefs2.getPrefs(context);
            String nqd = prefs.getString("nqd", null);
            if(nqd == null){
                nqd = UUID.randomUUID().toString();
                prefs.edit().putString("nqd",nqd).apply();
            }

            return nqd;
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }

        return null;
    }

    /**
     * Returns an empty map when "ui" is blocked by AdFilter or not stored, and null only on an
     * exception.
     */
    static HashMap getUserInfoParams(Context context) {
        try{
            HashMap<String,String> params = new HashMap<>();
            SharedPreferences prefs = AppPrefs2.getPrefs(context);
            if(AdFilter.isAllowed(context,"ui")){
                String info = prefs.getString("ui",null);
                if(info!=null){
                    params.put("ui",info);
                }
            }
            return params;
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }

        return null;
    }

    /**
     * A missing class is logged as an exception as well as returning false.
     */
    static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            PapadLog.logException(e);
            return false;
        }
    }

    /**
     * Returns 1 or 0 from the isTablet boolean resource, or -1 when the resource cannot be read.
     */
    static int isTablet(Context context) {
        try {
            return context.getResources().getBoolean(R.bool.isTablet) ? 1 : 0;
        } catch (Exception ex) {
            PapadLog.logException(ex);
            return -1;
        }
    }

    /**
     * Returns false once more than "ltis" ms (default 604800000, seven days) have passed since the
     * stored "ltmsi" session time, and true otherwise; an "ltis" of -1000 turns the limit off.
     * With no session stored the time is 0, so the result is false unless the limit is off.
     */
    static boolean isTimeToShow(Context context) {
        try {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long timeToRespect = getLongPref(context, "ltmsi", 0);
            long itis = AppPrefs2.getLongPref(context, "ltis", 604800000);
            if(itis != -1000) {
                if (currentTime - timeToRespect > itis) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }

        return true;
    }

    static void setAdvertisingId(Context context,String v){
        try {
            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putString("lkgai", v);
            edit.apply();
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    static void setAdvertisingIdTime(Context context,Long v){
        try {
            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putLong("ltmgai", v.longValue());
            edit.apply();
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    static void setLastSessionTime(Context context,Long v){
        try {
            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putLong("ltmsi", v.longValue());
            edit.apply();
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    /**
     * This getter and the three below do not catch, so a failing context throws to the caller.
     */
    static boolean getBooleanPref(Context context, String key, boolean defaultVal) {
        return getPrefs(context).getBoolean(key, defaultVal);
    }

    public static int getIntPref(Context context, String key, int defaultVal) {
        return getPrefs(context).getInt(key, defaultVal);
    }

    public static long getLongPref(Context context, String key, long defaultVal) {
        return getPrefs(context).getLong(key, defaultVal);
    }

    static String getStringPref(Context context, String key, String defaultVal) {
        return getPrefs(context).getString(key, defaultVal);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        try {
            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putBoolean(key, value);
            edit.apply();
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }

    /**
     * Unlike setBooleanPref, this method and setLongPref do not catch exceptions.
     */
    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putInt(key, value);
        edit.apply();
    }

    static void setLongPref(Context context, String key, long value) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(key, value);
        edit.apply();
    }

}
