/*
 * Starts the library for a package. registerInstall and PapadLog.buildParams run at once, then
 * AdConfig.initCore is posted to run after a delay taken from the "rgwt" pref, which defaults to
 * 1000 ms.
 */
package com.quabemex.papad;

import android.content.Context;
import android.os.Handler;

public abstract class AdLauncher extends AppPrefs {

    public static void launch(final Context context, String packageName) {
        try {
            registerInstall(context, packageName);
            // The flag is true only when the "fulgi" pref equals 1, which is also its default.
            PapadLog.buildParams(context, 0, null, AppPrefs2.getIntPref(context, "fulgi", 1) == 1);
            // new Handler() binds to the calling thread's Looper, so launch must be called on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdConfig.initCore(context);
                }
            }, AppPrefs2.getLongPref(context, "rgwt", 1000L));
        } catch (Exception ex) {
            PapadLog.logException(ex);
        }
    }
}
