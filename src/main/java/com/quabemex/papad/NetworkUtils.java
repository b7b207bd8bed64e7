/*
 * Reports connectivity from the ConnectivityManager's active network. Both public helpers go
 * through getActiveNetworkInfo, which yields null when the service is missing, there is no active
 * network or the lookup throws.
 */
package com.quabemex.papad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

abstract class NetworkUtils {

    /**
     * Returns the type and subtype as "TYPE[SUBTYPE]", for example "MOBILE[LTE]" for type MOBILE
     * with subtype LTE. Returns null when not connected.
     */
    static String getConnectionType(Context context) {
        try {
            NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return null;
            }
            return activeNetworkInfo.getTypeName() + "[" + activeNetworkInfo.getSubtypeName() + "]";
        } catch (Exception ex) {
            PapadLog.logException(ex);
            return null;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if(connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return networkInfo;
        } catch (Exception ex) {
            PapadLog.logException(ex);
            return null;
        }
    }

    /**
     * False when there is no active network or the check throws.
     */
    static boolean isConnected(Context context) {
        try {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
        return false;
    }


}
