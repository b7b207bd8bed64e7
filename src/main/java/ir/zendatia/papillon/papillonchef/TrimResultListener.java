package ir.zendatia.papillon.papillonchef;

import android.net.Uri;

/**
 * Told by the video trimmer how a trim goes: started, finished with the trimmed file, cancelled by
 * the user, or failed with a message to show.
 */
public interface TrimResultListener {

    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
