package ir.zendatia.papillon.papillonchef.util;

import ir.zendatia.papillon.papillonchef.Logger;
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

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.Market;
import ir.zendatia.papillon.papillonchef.NetUtil;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All work happens in the constructor: it throttles the check and, when one is due, starts
 * UpdateCheckTask.
 */
public class NUtil_CNV { // CNV: Check New Version
   
   
   public NUtil_CNV(Context context, boolean isDaily) {
      try {
         if(NetUtil.isConnected(context)) { // If connected
            // Daily and weekly checks use separate keys in the same preferences file, so one does
            // not reset the other.
            if(isDaily) { // daily
               int currentTime = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

               SharedPreferences prefs = context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE);

               int lImpTime = prefs.getInt("ltime_newvers_d", -1);
               // -1 is the value when no check has ever run. Day and week numbers are never -1, so
               // the first run always proceeds.
               if(!(lImpTime == currentTime)) { // if time limit has passed
                  // Storing it for next check
                  SharedPreferences.Editor editor = prefs.edit();
                  // The day is stored before the task runs, so a check that fails is not retried
                  // until the next day.
                  editor.putInt("ltime_newvers_d", currentTime);

                  editor.apply();
                  // The thread pool lets the check run alongside other AsyncTasks instead of
                  // waiting behind them on the default serial executor.
                  new UpdateCheckTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
               }
            }
            else { // weekly
               int currentTime = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

               SharedPreferences prefs = context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE);

               int lImpTime = prefs.getInt("ltime_newvers_w", -1);
               if(!(lImpTime == currentTime)) { // if time limit has passed
                  // Storing it for next check
                  SharedPreferences.Editor editor = prefs.edit();
                  // Same as the daily case, keyed by week of year. A failed check waits for the
                  // next week.
                  editor.putInt("ltime_newvers_w", currentTime);

                  editor.apply();
                  new UpdateCheckTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
               }
            }
         }
      }
      catch(Exception e) {
         Logger.logSilently(e);
      }
   }

   
   /**
    * Posts the app and device details to the server, and shows a notification when the server
    * reports a newer version code.
    */
   private class UpdateCheckTask extends AsyncTask<String, String, String> {

      int serverSuccess = 0;
      boolean ok = true; // false if the check failed
      int latestVersionCode = -1; // -1 until fetched from the server

      Context context;
      
      UpdateCheckTask(Context context) {
         this.context = context;
      }

      protected String doInBackground(String... args) {
         try {
            String sdk_version = android.os.Build.VERSION.SDK_INT + "";
            String our_market = Market.MARKET_NUM + "";
            String uhid = UserFunction.getUserHID(this.context);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("vcode", "331");
            params.put("sdk_version", sdk_version);
            params.put("market", our_market);
            params.put("uhid", uhid);

            JSONObject json = JSONParser.post("https://api.cookbook.example/310/op/check-update", params, this.context);
            // A null response, a success value other than 1, or any exception leaves ok false, and
            // then no notification is posted.
            if (json != null) {
               this.serverSuccess = json.getInt("success");

               if (this.serverSuccess == 1) {
                  JSONObject result = json.getJSONObject("result");
                  this.latestVersionCode = result.getInt("vc"); // latest version code for the marketId

               } else {
                  this.ok = false;
               }
            }
            else { 
               this.ok = false;
            }
         } 
         catch (Exception e) {
            Logger.recordException(e);
            this.ok = false;
         }

         return null;
      }

      protected void notifyIfNewVersion(String result) {
         super.onPostExecute(result);
         
         try {
            if(this.ok && this.latestVersionCode != -1) {
               PackageInfo pinfo = null;
               try {
                  pinfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
               } catch (PackageManager.NameNotFoundException e) {
                  Logger.recordException(e);
               }

               // -1 marks missing package info. Together with the -1 check on latestVersionCode,
               // failure of either lookup skips the notification.
               int installed_versionCode = (pinfo != null) ? pinfo.versionCode : -1;

               // Notifies only for a strictly higher code. For example, server 121 against
               // installed 120 notifies; 120 against 120 does not.
               if(installed_versionCode != -1 && this.latestVersionCode > installed_versionCode) { 
                  // prepare the intent for tapping on the notification

                  Intent resultIntent = Market.OpenAppInMarket_Intent_ForNewVersionNotification();
                  // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0, so
                  // the new intent is the one delivered.
                  PendingIntent resultPendingIntent = PendingIntent.getActivity(this.context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                  // API 26 is Android 8.0. Below it, channels do not exist and the builder's
                  // channel id is not used.
                  if(Build.VERSION.SDK_INT >= 26) {
                     // In Android Oreo or higher, a notification must be posted to an existing channel,
                     // so the channel is created first.
                     NotificationChannel notificationChannel = new NotificationChannel("General_Default", "General", NotificationManager.IMPORTANCE_HIGH);

                     // please note that a "description" is required for notification channels.
                     notificationChannel.setDescription("General notifications.");
                     // enabling lights for this notification channel. These may or may not be supported on the device.
                     notificationChannel.enableLights(true);
                     // setting the lights' color.
                     notificationChannel.setLightColor(Color.BLUE);
                     // setting the importance level
                     notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                     // setting vibrating pattern. The device may or may not support vibrating.
                     notificationChannel.setVibrationPattern(new long[]{ 0 });
                     // enabling vibration for this notification channel.
                     notificationChannel.enableVibration(true);

                     // Creates the notification channel. If the channel already exists, the following line of code won't do anything,
                     // and the existing channel would be used inside the corresponding notification.
                     ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
                  }


                  // This channel id must match the channel created above on API 26 and higher.
                  NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, "General_Default")
                        .setSmallIcon(R.drawable.notif_32) // notification icon
                        .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.notif_72))
                        .setContentTitle("آشپزک")
                        .setContentText("نسخه جدید آشپزک منتشر شد.")
                        .setTicker("نسخه جدید آشپزک")
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setContentIntent(resultPendingIntent);
                  mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);


                  // With the fixed id 24, a later update notification replaces the earlier one
                  // instead of stacking.
                  NotificationManager mNotificationManager =
                        (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                  // notificationID allows you to update the notification later on.
                  mNotificationManager.notify(24, mBuilder.build());


               }
            }
         }
         catch (Exception e) {
            Logger.recordException(e);
         }
      }

      @Override
      protected void onPostExecute(String result) {
         // Runs on the UI thread once doInBackground has finished.
         this.notifyIfNewVersion(result);
      }
   }
}
