/*
 * Reacts to connectivity broadcasts by starting background fetches after a three-second delay,
 * each throttled by timestamps in the lastTime_checked preferences. A flag in the check1
 * preferences alternates: after an offline broadcast, the first connected broadcast does the work
 * and the next one is skipped. The delayed block runs the notification fetch at most hourly, the
 * public and personal message syncs at most daily, and the update check on every run.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import ir.tapsell.plus.MessageNotifier;
import ir.tapsell.plus.NotificationFetcher;
import ir.tapsell.plus.UpdateChecker;

import java.util.Calendar;

public class NetworkCR extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            SharedPreferences firsttime_pref = context.getSharedPreferences("check1", Context.MODE_PRIVATE);
            boolean is_first = firsttime_pref.getBoolean("check", true);

            // Example: an offline broadcast sets check to true. The next connected broadcast sees
            // true, sets it to false and runs. Another connected broadcast sees false, sets it to
            // true and returns, so the one after that runs again.
            if (NetworkUtils.isOnlineOrConnecting(context) && is_first) {
                SharedPreferences.Editor editor1 = firsttime_pref.edit();
                editor1.putBoolean("check", false);
                editor1.commit();
            } else {
                SharedPreferences.Editor editor1 = firsttime_pref.edit();
                editor1.putBoolean("check", true);
                editor1.commit();
                return;
            }

            // new Handler() binds to the Looper of the thread running onReceive, so the block runs
            // there 3000 ms later, after onReceive has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Calendar cal = Calendar.getInstance();
                        int today = cal.get(Calendar.DAY_OF_YEAR);
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        // The notification check is keyed by day and hour; for example, day 45 at
                        // 14:00 gives "45,14". It runs at most once per hour, the message syncs at
                        // most once per day, and the weekly update check on every run.
                        String newDate = today + "," + hour;
                        String updateDate;
                        int lastDate;

                        //notifications
                        SharedPreferences prefs = context.getSharedPreferences(
                                "lastTime_checked", Context.MODE_PRIVATE);
                        updateDate = prefs.getString("ltime_notifications_s_dh", "-1,-1");

                        if (!updateDate.equals(newDate)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("ltime_notifications_s_dh", newDate).commit();
                            new NotificationFetcher(context);
                        }

                        //public
                        prefs = context.getSharedPreferences(
                                "lastTime_checked", Context.MODE_PRIVATE);
                        lastDate = prefs.getInt("ltime_msgs_public_d", -1);

                        if (lastDate != today) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("ltime_msgs_public_d", today);
                            editor.commit();
                            new MessageNotifier(context, true);
                        }

                        //personal
                        prefs = context.getSharedPreferences(
                                "lastTime_checked", Context.MODE_PRIVATE);
                        lastDate = prefs.getInt("ltime_msgs_personal_d", -1);
                        // When logged out, the day is not stored, so the personal sync runs on the
                        // first run after login that day.
                        if (UserSession.isLoggedIn(context) && lastDate != today) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("ltime_msgs_personal_d", today);
                            editor.commit();
                            new MessageNotifier(context, false);
                        }

                        // update check
                        new UpdateChecker(context, false);

                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }
                }
            }, 3000);

        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
}
