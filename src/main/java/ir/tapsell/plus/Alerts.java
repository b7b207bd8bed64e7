/*
 * Shows toast messages. show uses the short duration, and toast and showMessage use the long one.
 * showDefault and showError both show one fixed failure text through toast.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast messages.
 */
public class Alerts {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * For a failed request that brought no message of its own.
     */
    public static void showDefault(Context context) {
        // The fixed text goes through toast, so it stays on screen for the long duration.
        toast(context, "خطا در برقراری ارتباط، دوباره امتحان کنید");
    }

    public static void showError(Context context) {
        showDefault(context);
    }
}
