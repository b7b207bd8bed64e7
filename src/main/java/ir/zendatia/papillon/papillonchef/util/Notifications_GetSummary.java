/*
 * Posts one summary notification of new activity for the logged-in user. The constructor starts
 * NotificationsFetchTask only when online and logged in, and only when at least two seconds have
 * passed since the last stored check. The task requests counts for eight fixed categories using
 * hid and token, and through addNotification keeps only the categories AppUtils reports as
 * enabled. On the main thread, showSummaryNotification adds up the positive counts and posts a
 * single notification with a fixed id that opens Ac_Notifications.
 */
package ir.zendatia.papillon.papillonchef.util;

import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import ir.zendatia.papillon.papillonchef.Ac_Notifications;
import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.NetUtil;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class Notifications_GetSummary {
    private Context context;

    public Notifications_GetSummary(Context context) {
        try {
            this.context = context;
            if (NetUtil.isConnected(context) && UserFunction.isUserLoggedIn(context)) {
                SharedPreferences ltime = context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE);
                // Defaults to 0, so the first call on a device always passes the check.
                long spasm = ltime.getLong("ltime_notifications_s_ms", 0);
                long nms = Calendar.getInstance().getTimeInMillis();
                // Previous check at 1,000,000 ms: a call at 1,001,500 is skipped because it is not
                // past 1,002,000, while one at 1,002,001 runs and stores its own time.
                if (nms > spasm + (2 * 1000)) {
                    SharedPreferences.Editor ltimedit = ltime.edit();
                    ltimedit.putLong("ltime_notifications_s_ms", nms);
                    // apply updates the in-memory value at once and writes to disk in the
                    // background, so an immediate second call is already throttled.
                    ltimedit.apply();

                    new NotificationsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    private class NotificationsFetchTask extends AsyncTask {
        boolean success = true;

        ArrayList<HashMap<String, String>> notifications;

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchNotifications((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverNotifications((String) o);
        }

        protected String fetchNotifications(String... args) {
            // Created before the try, so deliverNotifications never sees null even when the
            // request throws.
            notifications = new ArrayList<>();
            try {
                HashMap<String, String> params = new HashMap<>();
                String hid = UserFunction.getUserHID(context);
                String token = UserFunction.getUserToken(context);
                params.put("hid", hid);
                params.put("token", token);

                Logger.logTodo();
                // Expects {"success":1,"notifs":{"like_recipe":{"message":...,"num":...},...}};
                // any other success value or a missing key marks the fetch as failed.
                JSONObject json = JSONParser.get("https://api.papillonchef.com/310/op/get-notif/", params, true, context);
                if (json.getInt("success") == 1) {
                    JSONObject notifs = json.getJSONObject("notifs");
                    // The calls run in this fixed order, which matters because
                    // showSummaryNotification keeps the last category with a positive count.
                    addNotification(notifications, notifs, "like_recipe");
                    addNotification(notifications, notifs, "like_pic");
                    addNotification(notifications, notifs, "comment_recipe");
                    addNotification(notifications, notifs, "comment_pic");
                    addNotification(notifications, notifs, "comment_reply_recipe");
                    addNotification(notifications, notifs, "comment_reply_pic");
                    addNotification(notifications, notifs, "follow");
                    addNotification(notifications, notifs, "comment_reply_article");
                } else {
                    success = false;
                }
            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }
            return null;
        }

        protected void deliverNotifications(String data) {
            super.onPostExecute(data);

            if (success && notifications.size() > 0) {
                try {
                    showSummaryNotification(notifications);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
        }
    }

    /**
     * Adds a category only when AppUtils.getSavedNotificationsEnabledStatus returns true for its key. A
     * missing category or field is skipped silently, so the other categories still load.
     */
    private void addNotification(ArrayList<HashMap<String, String>> arr, JSONObject json, String key) {
        try {
            if (AppUtils.getSavedNotificationsEnabledStatus(context, key)) {
                // The count is kept as a string and parsed only in showSummaryNotification.
                JSONObject item = json.getJSONObject(key);
                HashMap<String, String> map = new HashMap<>();
                map.put("key", key);
                map.put("message", item.getString("message"));
                map.put("num", item.getString("num"));
                arr.add(map);

                Logger.logTag("map", map.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * With like_recipe "2", follow "0" and comment_pic "3", count is 2 and foundNum is 5, so the
     * message is the formatted total of 5. With only one positive category, that category's own
     * message text is shown unchanged.
     */
    private void showSummaryNotification(ArrayList<HashMap<String, String>> notCnts) {
        try {
            Logger.logTag("notifs", notCnts.toString());
            int count = 0;
            int foundIndex = -1;
            int foundNum = 0;
            for (int i = 0; i < notCnts.size(); i++) {
                // A num that is not a number throws, and the whole summary is dropped and reported
                // through recordException.
                int cnt = Integer.parseInt(notCnts.get(i).get("num"));
                Logger.logWithInt("notifs" + i, cnt);
                if (cnt > 0) {
                    count++;
                    foundNum += cnt;
                    foundIndex = i;
                }
            }
            if (foundNum > 0 && foundIndex != -1) {
                Logger.logWithInt("notifs_total", foundNum);
                String msg;
                if (count > 1) {
                    msg = "شما " + NumberFormatter.format(foundNum) + " اعلان جدید دارید";
                } else {
                    msg = notCnts.get(foundIndex).get("message");
                }
                Intent intent = new Intent(context, Ac_Notifications.class);
                // With a fixed request code of 0 and FLAG_CANCEL_CURRENT, each new summary
                // replaces the PendingIntent of the previous one.
                PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // Configure the notification channel.
                    NotificationChannel notificationChannel =
                            new NotificationChannel("Activities_Default", "Activities", NotificationManager.IMPORTANCE_HIGH);

                    // Configure the notification channel.
                    notificationChannel.setDescription("Get notification when you have a new activity.");

                    notificationChannel.enableLights(true);
                    // The channel is built as IMPORTANCE_HIGH and lowered to IMPORTANCE_DEFAULT
                    // before it is registered.
                    notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setLightColor(Color.BLUE);

                    notificationChannel.setVibrationPattern(new long[]{0L});
                    notificationChannel.enableVibration(true);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

                    notificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Activities_Default")
                        .setSmallIcon(R.drawable.notif_32)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_72))
                        .setContentTitle("اعلان جدید")
                        .setContentText(msg)
                        .setTicker(msg)
                        .setAutoCancel(true)
                        .setContentIntent(pending);

                builder.setPriority(Notification.PRIORITY_DEFAULT);

                NotificationManager notif_manger = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                // The fixed id 26 makes each new summary replace the previous one instead of
                // adding another notification.
                notif_manger.notify(26, builder.build());
                Logger.logTag("notifs", "done");
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
}
