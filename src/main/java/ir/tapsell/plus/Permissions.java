package ir.tapsell.plus;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions: reading pictures and videos, and posting notifications (Android 13 on).
 */
public class Permissions {

    private static final int REQUEST_NOTIFICATIONS = 1301;

    private static String imagePermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private static String videoPermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private static boolean granted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when pictures can be read.
     */
    public static boolean canReadImages(Activity activity) {
        return granted(activity, imagePermission());
    }

    /**
     * Asks for the notification permission when it is missing; with showRationale, first says
     * why when the user has refused it before.
     */
    public static void requestNotificationPermission(Activity activity, boolean showRationale) {
        if (Build.VERSION.SDK_INT < 33 || granted(activity, Manifest.permission.POST_NOTIFICATIONS)) return;
        if (showRationale && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS))
            Alerts.toast(activity, "برای دریافت اعلان ها اجازه نمایش اعلان را بدهید");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
    }

    /**
     * True when pictures can be read. Otherwise asks for the permission under requestCode,
     * showing rationale if the user has refused it before, and returns false.
     */
    public static boolean checkImagePermission(Activity activity, String rationale, int requestCode) {
        return check(activity, imagePermission(), rationale, requestCode);
    }

    /**
     * As checkImagePermission, for videos.
     */
    public static boolean checkVideoPermission(Activity activity, String rationale, int requestCode) {
        return check(activity, videoPermission(), rationale, requestCode);
    }

    private static boolean check(Activity activity, String permission, String rationale, int requestCode) {
        if (granted(activity, permission)) return true;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            Alerts.toast(activity, rationale);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
