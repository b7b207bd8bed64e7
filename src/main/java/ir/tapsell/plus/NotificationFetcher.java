/*
 * Fetches notification summaries from the server and posts each one as a system notification. All
 * work starts in the constructor: when the device is online, a user is logged in and the last
 * fetch is old enough, it stores a new timestamp and runs SummaryFetchTask on the thread pool. The
 * task downloads and parses in the background, then on the main thread picks a large icon per
 * summary, either a bundled drawable or a bitmap from ImageLoader, and calls showNotification.
 * showNotification makes sure the channel exists and posts the notification. Exceptions are logged
 * rather than thrown.
 */
package ir.tapsell.plus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import ir.zendatia.papillon.papillonchef.Ac_Notifications;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFetcher {
    /**
     * Kept for the background task, the image targets and showNotification, which all run after
     * the constructor returns.
     */
    private Context context;

    public NotificationFetcher(Context context) {
        super();

        // Every failure in the checks, the preference access or the task launch is logged
        // silently, so the constructor does not throw from inside this block.
        try {
            this.context = context;

            if (NetworkUtils.isOnline(context) && UserSession.isLoggedIn(context)) {

                // Skip if the notifications were fetched within the last 2 seconds.
                SharedPreferences sharedPreferences = context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE);
                // The default of 0 means a first run always fetches, since the current time is far
                // above 2000.
                long lastTime_notifications_s_ms = sharedPreferences.getLong("ltime_notifications_s_ms", 0);
                long currentTime = Calendar.getInstance().getTimeInMillis();

                // With a stored time of 10000 and now 11500, 11500 > 12000 is false and the fetch
                // is skipped; at 12001 it proceeds. The strict comparison also skips a call
                // exactly 2000 ms later.
                if (currentTime > lastTime_notifications_s_ms + 2000) {

                    // Update the last time.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The timestamp is saved before the fetch, so a fetch that fails still blocks
                    // retries for the next 2 seconds; apply() writes asynchronously.
                    editor.putLong("ltime_notifications_s_ms", currentTime);
                    editor.apply();

                    // Fetch the notification summaries.
                    new SummaryFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception ex) {
            Logger.logSilently(ex);
        }
    }

    private void createChannel(String id, String name, String desc) {
        // Channels exist only from API 26, so older versions skip this and NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(desc);
            channel.enableLights(true);
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);
            channel.setVibrationPattern(new long[]{0});
            channel.enableVibration(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The returned target posts the notification once the image bitmap arrives; exceptions from
     * showNotification are recorded, not thrown, and onLoadCleared holds nothing to release.
     */
    private CustomTarget createImageTarget(NotificationSummary notification) {
        return new CustomTarget() {

            @Override
            public void onLoadCleared(Drawable placeholder) {}

            @Override
            public void onResourceReady(Object resource, Transition transition) {

                // The resource is cast to Bitmap, so the loader must deliver a Bitmap for this
                // target.
                onBitmapLoaded((Bitmap) resource, transition);
            }

            public void onBitmapLoaded(Bitmap resource, Transition glideAnimation) {
                try {
                    showNotification(notification, resource);
                } catch (Exception ex) {
                    Logger.recordException(ex);
                }
            }
        };
    }




    private void showNotification(NotificationSummary notification, Bitmap bitmapImage) {
        // Tapping any of these notifications opens Ac_Notifications.
        Intent intent = new Intent(context, Ac_Notifications.class);

        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists from API 23, so it is added only there. With request code 0 and
        // FLAG_UPDATE_CURRENT, all notifications share one PendingIntent, which is updated on each
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The returned array is used as channel id, name and description at indexes 0, 1 and 2.
        String[] constantTypeDetails = NotificationTypes.getChannelDetails(notification.type);
        String channelId = constantTypeDetails[0];

        // On API 26 and up the channel must exist before notify, or the notification is not shown.
        createChannel(channelId, constantTypeDetails[1], constantTypeDetails[2]);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notif1)


                .setLargeIcon(bitmapImage)
                .setContentTitle(notification.title)
                .setContentText(notification.text)
                .setTicker(notification.ticker)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // 0 is NotificationCompat.PRIORITY_DEFAULT, which sets importance on versions without
        // channels.
        notificationBuilder.setPriority(0);

        final Notification notification2 = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the type, so a newer summary of the same type replaces the
        // notification already shown for it.
        notificationManager.notify(NotificationTypes.getNotificationId(notification.type), notification2);

    }

    // Fetch summaries
    private class SummaryFetchTask extends AsyncTask<String, String, String> {
        /**
         * Starts true, and any failed step in doInBackground clears it; onPostExecute reads it on
         * the main thread after the background work finishes.
         */
        boolean success = true;
        /**
         * Created fresh in doInBackground and read in onPostExecute, which AsyncTask runs only
         * after doInBackground returns.
         */
        ArrayList<NotificationSummary> notifications;

        @Override
        protected String doInBackground(String... params) {

            notifications = new ArrayList<>();
            String url = "https://api.app.example/v1/notifications/summary";

            try {
                JSONObject res = HttpHelper.getJson(url, null, context);

                // getInt throws a JSONException when "code" is missing; the catch below then marks
                // the run as failed.
                int code = res.getInt("code");

                if (code == 200) {

                    JSONArray array = res.getJSONArray("notification_summaries");

                    // parse fills notifications from the array, and a false return marks the whole
                    // run failed, so nothing is shown.
                    if (!NotificationSummaryParser.parse(array, notifications)) {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } catch (Exception ex) {
                Logger.logSilently(ex);
                success = false;
            }

            // The return value carries nothing; the outcome travels through the success and
            // notifications fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

                // A failed run or an empty list shows no notifications.
                if (success) {

                    if (!notifications.isEmpty()) {

                        try {

                            // Show the notifications.
                            Logger.logTagged("notifs",notifications.toString());
                            for (NotificationSummary notification : notifications) {

                                // A try around each summary lets one bad entry fail alone while
                                // the rest are still shown.
                                try {

                                    // There are three cases: a null url uses ic_notif2; "" or "-1"
                                    // uses guestuser; any other url is loaded by ImageLoader and
                                    // shown later from the target's callback.
                                    if (null != notification.imageUrl) {

                                        if (!notification.imageUrl.isEmpty() && !notification.imageUrl.equals("-1") ) {

                                            ImageLoader.LoadBitmap(context, notification.imageUrl, createImageTarget(notification));

                                        } else {
                                            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.guestuser);

                                            showNotification(notification, bmp);
                                        }
                                    } else {
                                        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notif2);
                                        showNotification(notification, bmp);
                                    }

                                } catch (Exception ex) {
                                    Logger.recordException(ex);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.recordException(ex);
                        }
                    }

                }

        }
    }



}
