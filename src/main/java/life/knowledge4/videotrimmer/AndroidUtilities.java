/*
 * Static display helpers for the trimmer: dp-to-pixel conversion through the context given to
 * setAppContext, centimetre-to-pixel conversion from the static displayMetrics, and readable file
 * sizes.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AndroidUtilities {

    private static Context appContext;
    public static float density = 1;
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    static void setAppContext(Context context)
    {
        appContext = context;
    }

    /**
     * Any nonzero value needs setAppContext called first, while zero returns early without
     * touching the context.
     */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, appContext.getResources().getDisplayMetrics());
    }

    public static float getPixelsInCM(float cm, boolean isX) {
        // One inch is 2.54 cm, so 1 cm at 254 dpi gives 100 pixels.
        return (cm / 2.54f) * (isX ? displayMetrics.xdpi : displayMetrics.ydpi);
    }

    /**
     * Thresholds are powers of 1024; 1536 bytes gives "1.5 KB". The default locale sets the
     * decimal separator.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return String.format("%d B", size);
        } else if (size < 1024 * 1024) {
            return String.format("%.1f KB", size / 1024.0f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", size / 1024.0f / 1024.0f);
        } else {
            return String.format("%.1f GB", size / 1024.0f / 1024.0f / 1024.0f);
        }
    }
}
