/*
 * Decides at construction whether a version check is due, by comparing the stored day or week of
 * the year, chosen by isDaily, with the current one, and if so runs it on the AsyncTask thread
 * pool. The background step sends the SDK level and a market value to a server, reads the JSON
 * reply and leaves the remote version code and a success flag on the task. onPostExecute then
 * compares that code with the installed versionCode and, when the remote one is higher, posts a
 * notification whose tap opens the intent from buildAppIntent. Exceptions along the way are caught
 * and logged.
 */
package ir.tapsell.plus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ir.zendatia.papillon.papillonchef.BazaarHelper;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Contains methods which check latest app's versionCode
 */
public class UpdateChecker {

    /**
     * Creating the object is what runs the check; when the device is offline nothing happens.
     */
    public UpdateChecker(final Context context, boolean isDaily) {
        try {
            if (NetworkUtils.isOnline(context)) {

                if (isDaily) // daily checking
                {
                    // The day is saved before the task runs, so a failed fetch waits for the next
                    // day. Since only equality is tested, a check on the same day number a year
                    // later, with none in between, is skipped.
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

                    SharedPreferences prefs = context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE);
                    // -1 never matches a real day, so a fresh install checks on its first run.
                    int lastDay = prefs.getInt("ltime_newvers_d", -1);
                    if (lastDay != day) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ltime_newvers_d", day);
                        editor.apply();
                        (new VersionCheckTask(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else // weekly checking
                {
                    // Weekly mode repeats this with WEEK_OF_YEAR under its own key in the same
                    // file; for example, stored week 12 and current week 13 triggers a check,
                    // while anything still in week 12 does not.
                    int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

                    SharedPreferences prefs = context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE);
                    int lastWeek = prefs.getInt("ltime_newvers_w", -1);
                    if (lastWeek != week) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ltime_newvers_w", week);
                        editor.apply();
                        (new VersionCheckTask(context)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions from preferences or from starting the task are logged silently, and the
            // constructor returns normally.
            Logger.logSilently(ex);
        }
    }


    /**
     * doInBackground fetches and onPostExecute notifies; the fields carry the outcome between
     * them, with a remoteVersionCode of -1 meaning no code was read.
     */
    private class VersionCheckTask extends AsyncTask<String, Void, String> {
        boolean success = true;
        int remoteVersionCode = -1;
        Context c;

        VersionCheckTask(Context context) {
            this.c = context;
        }

        /**
         * Always returns null; the outcome lives in success and remoteVersionCode instead.
         */
        protected String fetchRemoteVersion(String... params) {

            try {
                // Fetch latest version code from the server
                HashMap<String, String> paras = new HashMap<String, String>();
                paras.put("sdk_version", Build.VERSION.SDK_INT + "");
                paras.put("market", BazaarHelper.MODE_VIEW + "");
                JSONObject jobj = HttpHelper.getJson("https://api.recipes.example/v1/config/last-version-code", paras, c);

                if (jobj != null) {
                    // A non-null response must carry code 200 for vc to be used; any other code, a
                    // null response, or a missing key (which throws a JSONException caught below)
                    // marks the check failed.
                    int code = jobj.getInt("code");
                    if (code == 200) {
                        remoteVersionCode = jobj.getInt("vc");
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }

            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }


        /**
         * Called from onPostExecute; it notifies only when the fetch succeeded, a remote code was
         * read, the installed versionCode was found and the remote code is strictly greater.
         */
        protected void showUpdateNotification(String result) {
            super.onPostExecute(result);
            try {
                if (success) {
                    // Get Current version
                    int versionCode = -1;
                    if (remoteVersionCode != -1) {

                        PackageInfo pinfo = null;
                        try {
                            pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e1) {
                            Logger.recordException(e1);
                        }

                        if (pinfo != null) {
                            versionCode = pinfo.versionCode;
                        }

                        // Example: installed 41 and remote 42 posts the notification; remote 41 or
                        // lower does nothing.
                        if (versionCode != -1) {
                            // There is new version
                            if (remoteVersionCode > versionCode) {
                                Intent bazaarIntent = BazaarHelper.buildAppIntent();

                                PendingIntent pi = null;
                                // From API 23 FLAG_IMMUTABLE is added; FLAG_CANCEL_CURRENT cancels
                                // any matching earlier pending intent before making this one.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pi = PendingIntent.getActivity(c,
                                            0, bazaarIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                } else {
                                    pi = PendingIntent.getActivity(c,
                                            0, bazaarIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                                }
                                // Notification ID
                                int notifyID = 24;

                                // Channels exist only from API 26; the channel ID here must match
                                // the one given to the builder below.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    //Creating the notification channel
                                    final NotificationChannel channel = new NotificationChannel(
                                            "General_Default",
                                            "General",
                                            NotificationManager.IMPORTANCE_HIGH);
                                    channel.setDescription("General notifications.");
                                    channel.enableLights(true);
                                    channel.setLightColor(Color.BLUE);
                                    // This replaces the IMPORTANCE_HIGH passed above, so the
                                    // channel is created at default importance; later importance
                                    // changes from the app are ignored once it exists.
                                    channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                                    channel.setVibrationPattern(new long[]{0});
                                    channel.enableVibration(true);
                                    NotificationManager notificationManager =
                                            (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.createNotificationChannel(channel);
                                }

                                // Creating NotificationCompat.

                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c, "General_Default")
                                        .setSmallIcon(R.drawable.ic_notif1)
                                        .setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_notif2))
                                        .setContentTitle("نمونه")
                                        .setContentText("نسخه جدید نمونه منتشر شد.")
                                        .setTicker("نسخه جدید نمونه")
                                        .setAutoCancel(true)
                                        .setOngoing(false)
                                        .setContentIntent(pi);
                                // Priority plays the role of importance on devices before API 26,
                                // where no channel is made.
                                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                                // The fixed ID 24 means a newer notification replaces an earlier
                                // one instead of stacking.
                                NotificationManager mNotifyMgr =
                                        (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                                // Builds the notification and issues it.
                                mNotifyMgr.notify(notifyID, mBuilder.build());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.recordException(ex);
            }
        }

        /**
         * Runs on the AsyncTask thread pool chosen in the constructor.
         */
        @Override
        protected String doInBackground(String... params) {
            return fetchRemoteVersion(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showUpdateNotification(result);
        }
    }
}
