package ir.tapsell.plus;

import android.content.Context;

import ir.zendatia.papillon.papillonchef.Logger;

/**
 * Brings the likes databases of an older install up to date: opening LocalDatabase for writing runs its
 * upgrade, which adds the likes table (version 11). Marked done in the "firstTime" preferences
 * only when that succeeds.
 */
public class LikesDatabaseUpgrade {

    public static void a(Context context) {
        try {
            LocalDatabase db = new LocalDatabase(context);
            db.getWritableDatabase();
            db.close();
            PrefsProvider.getFirstTimePrefs(context).edit().putBoolean("areLikesDatabasesUpgraded", true).apply();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
}
