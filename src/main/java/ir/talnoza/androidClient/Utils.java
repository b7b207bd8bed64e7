/*
 * Resolves an identifier for the device, preferring the Play Services advertising ID and falling
 * back to ANDROID_ID. The result is cached in the static advertisingId, which TalnoZaVideoActivity
 * checks before calling getAdvertisingId again.
 */
package ir.talnoza.androidClient;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class Utils {

    /**
     * Null until getAdvertisingId runs, and still null afterwards when both sources return null.
     */
    static public String advertisingId = null;

    public static String getAdvertisingId(Context applicationContext) {
        AdvertisingIdClient.Info id = null;
        try {
            // Play Services errors are swallowed; id stays null and the lookup falls back to
            // ANDROID_ID.
            id = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
        } catch (IOException ignored) {
        } catch (GooglePlayServicesNotAvailableException ignored) {
        } catch (GooglePlayServicesRepairableException ignored) {
        }
        String result;
        // When the chosen source gives null, the caller gets "0" while the cache keeps null, so a
        // later caller looks the ID up again.
        if (id == null) {
            advertisingId = getAndroidId(applicationContext);
            if (advertisingId != null)
                result = advertisingId;
            else
                result = "0";
        } else {
            advertisingId = id.getId();
            if (advertisingId != null)
                result = advertisingId;
            else result = "0";
        }
        return result;
    }


    /**
     * Reads the ANDROID_ID secure setting, which can return null.
     */
    public static String getAndroidId(Context applicationContext) {
        return Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
