package ir.talnoza.androidClient;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports conversions to the TalnoZa advertising system.
 */

public class AdvertiserAPI {
    /**
     * This method calls an Url to report a finished conversion
     * @param context Used to retrieve the advertising ID. Pass your activity or application context to this method.
     * @param advertiserId This is sent as a parameter to notify TalnoZa server of who is requesting.
     * @param targetId Target to be triggered
     */

    public static void done(final Context context, final String advertiserId, final String targetId) {

        // A little check
        if (advertiserId == null || targetId == null) {
            throw new RuntimeException("advertiserId or targetId is null!");
        }
        if (context == null) {
            throw new RuntimeException("context is null!");
        }

        // Fire a Thread
        new Thread() {
            @Override
            public void run() {
                try {
                    // Calculate URL
                    URL url;
                    String deviceId;
                    if (Utils.advertisingId == null) {
                        deviceId = Utils.getAdvertisingId(context);
                    } else {
                        deviceId = Utils.advertisingId;
                    }
                    url = new URL(makeURL(advertiserId, targetId, deviceId));

                    // Call the operation
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        connection.setRequestProperty("User-Agent", "banner ad");
                        connection.connect();
                        Object content = connection.getContent();
                        int responseCode = connection.getResponseCode();
                        if (content instanceof Closeable) {
                            ((Closeable) content).close();
                        }
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("Advertiser API", e.getMessage());
                }
            }

        }.start();
    }

    static String makeURL(final String advertiserId, final String targetId, final String deviceId) {
        return "http://talnoza.ir/publisher/setconversion?" + "advertiserId=" + advertiserId + "&deviceId=" + deviceId + "&targetId=" + targetId;
    }

}
