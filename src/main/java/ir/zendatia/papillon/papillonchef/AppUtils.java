package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import ir.tapsell.plus.PrefsProvider;

/**
 * App utilities: the app font, dp and screen sizes, installed-package checks, the notes picture
 * address and reporting of failed network calls.
 */
public class AppUtils {

    public static Typeface getFontTypeFace(Context context) {
        return androidx.core.content.res.ResourcesCompat.getFont(context, R.font.sl);
    }

    /**
     * The cast truncates, so at density 1.5, 3 dp gives 4 px.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same as dpToPx, for callers without a context: uses the system display metrics.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Screen width and height in pixels, in that order.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getSNotesUrl() {
        return "https://media.example/snotes/";
    }

    /**
     * Address of the offline items' pictures: the file name is the item hid, "_" and the picture
     * number, e.g. "12_3.jpg".
     */
    public static String getImageBaseUrl() {
        return "https://media.example/oitems/";
    }

    /**
     * Reports a failed request: the tag and url as the key, the response body as the message.
     */
    public static void logToCrashlyticsWithException(String tag, String url, String response) {
        Logger.recordExceptionWithKey(new Exception(tag + ": " + response), url);
    }

    /**
     * A notification category is shown unless the user turned it off.
     */
    public static boolean getSavedNotificationsEnabledStatus(Context context, String key) {
        return PrefsProvider.getSharedPreferences_UI_Properties(context).getBoolean("notifications_enabled_" + key, true);
    }
}
