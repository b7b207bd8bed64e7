/*
 * Public entry point that adds start-up steps on top of BasePelnebex. initialize stores the
 * publisher id and configures, builds log parameters, then schedules AdConfig.initCore after a
 * delay read from preferences. The remaining setters only forward to the base class.
 */
package com.pelnebex.sdk;

import android.content.Context;
import android.os.Handler;

import com.quabemex.papad.AdConfig;
import com.quabemex.papad.AppPrefs2;
import com.quabemex.papad.PapadLog;

public class Pelnebex extends BasePelnebex {

    public static void initialize(final Context context, String publisherId) {
        try {
            BasePelnebex.initialize(context, publisherId);

            PapadLog.buildParams(context, 0, null, AppPrefs2.getIntPref(
                    context, "fulgi", 1) == 1);

            // new Handler() binds to the calling thread's Looper, so on a thread without one the
            // constructor throws, the catch logs it, and initCore is never scheduled. The delay
            // comes from "rgwt", or 1000 ms if unset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdConfig.initCore(context);
                }
            }, AppPrefs2.getLongPref(
                    context, "rgwt", 1_000L ));
        } catch (Exception error) {
            PapadLog.logException(error);
        }
    }

    public static void setPrimaryColor(Context context, int primaryColor) {
        BasePelnebex.setPrimaryColor(context, primaryColor);
    }

    public static void setReleasedMarket(Context context, int marketId) {
        BasePelnebex.setReleasedMarket(context, marketId);
    }

    public static void setU(Context context, String userId) {
        BasePelnebex.setU(context, userId);
    }
}
