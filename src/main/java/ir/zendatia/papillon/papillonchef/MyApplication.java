package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.content.SharedPreferences;

import ir.tapsell.plus.AA;

public class MyApplication extends AA {
    @Override
    public void onCreate() {
        // Any startup failure here is logged and not rethrown.
        try {
            super.onCreate();
            Context context = getApplicationContext();
            SharedPreferences defaults = context.getSharedPreferences("adMngr", 0);
            // Both flags default to true, so each init step runs until false is stored for it
            // under "adMngr".
            if (defaults.getBoolean("init_1", true)) {
                AdManager.initAdSdk(context);
            }
            if (defaults.getBoolean("init_2", true)) {
                AdManager.initTapsell(context);
            }
            // The user id is passed to Logger.setUserId only for a logged-in user.
            if (UserSession.isLoggedIn(context))
                Logger.setUserId(UserSession.getHid(context));
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
}
