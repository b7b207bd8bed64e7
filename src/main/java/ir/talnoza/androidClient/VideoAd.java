/*
 * Public entry point that launches TalnoZaVideoActivity for a result, passing the publisher ID as
 * the "pubId" extra. It launches only when a network connection is active.
 */
package ir.talnoza.androidClient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VideoAd {
    public static boolean play(Activity activity, String publisherId) {
        boolean isPlaying = false;
        // Without a connection it returns false before checking publisherId, so a null ID throws
        // only when connected.
        if (isNetworkAvailable(activity)) {
            if (publisherId != null) {
                Intent i = new Intent(activity, TalnoZaVideoActivity.class);
                i.putExtra("pubId", publisherId);
                try {
                    activity.startActivityForResult(i, TalnoZaVideoActivity.VIDEO_RESULT);
                    isPlaying = true;
                } catch (ActivityNotFoundException e) {
                    // An undeclared activity surfaces as ActivityNotFoundException and is rethrown
                    // as a RuntimeException.
                    throw new RuntimeException("TalnoZa videoAd: Please add TalnoZaVideoActivity in your manifest!");
                }
            } else throw new PublisherIDNotSuppliedException();
        }
        // True means the activity was started, not that a video played.
        return isPlaying;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
