package ir.tapsell.plus;

import android.content.Context;
import android.text.TextUtils;

import ir.zendatia.papillon.papillonchef.R;

/**
 * Change lists shown once after an install or update, one line per item of the string arrays.
 */
public class ChangeLog {

    /** The changes of the last major version. */
    public static String majorVersionChanges(Context context) {
        return TextUtils.join("\n", context.getResources().getStringArray(R.array.latest_changes_major_version));
    }

    /** The changes of the latest version. */
    public static String latestVersionChanges(Context context) {
        return TextUtils.join("\n", context.getResources().getStringArray(R.array.latest_changes_recent_version));
    }
}
