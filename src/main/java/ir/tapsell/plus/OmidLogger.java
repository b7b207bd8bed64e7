/*
 * Writes an error message and its exception to the Android log under the tag OMIDLIB.
 */
package ir.tapsell.plus;

import android.util.Log;

public abstract class OmidLogger {
    /** Log error. */
    public static void logError(String message, Exception exception) {
        OmidDebugFlag.enabled.booleanValue();
        Log.e("OMIDLIB", message, exception);
    }
}
