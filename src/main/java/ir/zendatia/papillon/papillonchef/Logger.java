/*
 * Gathers app logging and crash reporting behind static methods. The plain log methods have empty
 * bodies, so calls to them produce no output. recordException, recordExceptionWithKey and
 * setUserId pass data to Firebase Crashlytics. Each Crashlytics call is wrapped so that an
 * Exception thrown by Crashlytics itself goes to logSilently, which is also empty, and never
 * reaches the caller.
 */
package ir.zendatia.papillon.papillonchef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class Logger {
    public static final String[] colors = new String[] {"16a085","27ae60","3498db","9b59b6","34495e","7f8c8d","e67e22","c44d47","aa0b60"};

    public static void logTodo() {
        logMessage("WE MAY NEED SOME CHANGES HERE!");
    }

    public static void logMessage(String message) {
        logTagged("myLog", message);
    }

    public static void logTagged(String tag, String message) {
    }

    public static void logDefault(String message) {
        logTag("myLog", message);
    }

    public static void logWithInt(String tag, int message) {
        logTag(tag, String.valueOf(message));
    }

    public static void logTag(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    /**
     * Appends the id unchanged, with no URL encoding, to a fixed article path. recipeUrl does the
     * same with a recipe path.
     */
    static String articleUrl(String id) {
        return "https://recipe-site.example/article/" + id;
    }

    static String recipeUrl(String id) {
        return "https://recipe-site.example/recipe/" + id;
    }

    public static void logResponse(String message, String prefix) {
    }

    public static void logSilently(Exception e) {
    }

    public static void recordException(Exception ex) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.recordException(ex);
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * The key, such as a request URL from HttpHelper, is written to the Crashlytics log first, so
     * it appears next to the recorded exception.
     */
    public static void recordExceptionWithKey(Exception ex, String key) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.log(key);
            crashlytics.recordException(ex);
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Ties later crash reports to the signed-in user; an empty id clears it.
     */
    public static void setUserId(String userId) {
        try {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }
}
