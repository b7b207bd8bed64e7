/*
 * Checks a backend for new messages and turns them into system notifications. When online, the
 * constructor starts FetchIdsTask at most once per stored calendar pair. That task asks the public
 * or personal endpoint for active ids, drops ids already in LocalDatabase and starts
 * FetchMessagesTask for the rest. FetchMessagesTask downloads the full messages, stores each one
 * locally, then passes the list to showNotifications. showNotifications uses buildIntent to turn
 * each message's action JSON into the tap target. publicMessages picks the preference key and the
 * endpoints throughout, and failures are caught and logged or dropped rather than thrown to
 * callers.
 */
package ir.tapsell.plus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ir.zendatia.papillon.papillonchef.Ac_Messages;
import ir.zendatia.papillon.papillonchef.BazaarHelper;
import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageNotifier {
    private Context context;
    private boolean publicMessages;

    public MessageNotifier(Context context, boolean isPublic) {
        try {
            this.context = context;
            this.publicMessages = isPublic;
            // When offline, nothing is stored, so a later call in the same period still gets a
            // chance to fetch.
            if (NetworkUtils.isOnline(context)) {
                Calendar instance = Calendar.getInstance();
                int i = instance.get(6);
                int i2 = instance.get(11);
                // Public and personal modes use separate keys, so each is throttled on its own.
                String str = this.publicMessages ? "ltime_msgs_public_h" : "ltime_msgs_personal_h";
                SharedPreferences sharedPreferences = context.getSharedPreferences("lastTime_checked", 0);
                // Check at most once per hour of the day.
                if (!sharedPreferences.getString(str, "-1,-1").equals("" + i + "," + i2)) {
                    // The two calendar fields are stored joined by a comma: values 45 and 13 store
                    // "45,13", and another call with the same pair does nothing. The default
                    // "-1,-1" differs from any pair of non-negative fields, so the first call
                    // fetches.
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(str, "" + i + "," + i2);
                    // The pair is committed synchronously before the fetch starts. A fetch that
                    // then fails is therefore not retried until the pair changes.
                    edit.commit();
                    // Using the thread-pool executor lets this task run alongside other AsyncTasks
                    // instead of queuing behind them on the serial default.
                    new FetchIdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Turns a message's notif_json_todo into the Intent a tap launches, or returns null.
     * onclick_type 2 views "url", 3 and 4 delegate to BazaarHelper with app_package and url, and 5
     * gives an empty Intent. Type 1 opens a class in this app with optional extras, and any other
     * type, or any JSON or parse error, yields null.
     */
    private Intent buildIntent(HashMap<String, String> hashMap) {
        String extras;
        Intent intent;
        try {
            JSONObject jSONObject = new JSONObject(hashMap.get("notif_json_todo"));
            switch (Integer.parseInt(jSONObject.getString("onclick_type"))) {
                case 1:
                    // Only type 1 falls out of the switch, into the class-loading and extras path
                    // below. Every other case has already returned.
                    break;
                case 2:
                    return new Intent("android.intent.action.VIEW", Uri.parse(jSONObject.getString("url")));
                case 3:
                    String string = jSONObject.getString("app_package");
                    String string2 = jSONObject.getString("url");
                    return BazaarHelper.buildViewIntent(this.context, string, string2);
                case 4:
                    String string3 = jSONObject.getString("app_package");
                    String string4 = jSONObject.getString("url");
                    return BazaarHelper.buildEditIntent(this.context, string3, string4);
                case 5:
                    return new Intent();
                default:
                    return null;
            }
            // The filtered class name is appended to the package name: a filtered name "Detail"
            // loads "<package>.Detail". An unknown class returns null after logging.
            String str = Helper.filterClassName(jSONObject.getString("class_name"));
            extras = jSONObject.getString("extras");
            Class<?> activityClass;
            try {
                activityClass = Class.forName(this.context.getPackageName() + "." + str);
            } catch (ClassNotFoundException e) {
                Logger.logSilently(e);
                return null;
            }
            intent = new Intent(this.context, activityClass);
            // An empty extras string returns the plain intent. Only non-empty extras reach the
            // parsing block.
            if (extras.equals("")) {
                return intent;
            }
        } catch (Exception e) {
            Logger.logSilently(e);
            return null;
        }
        // Extras come as "type###name###value" triples.
        try {
            String[] split = extras.split("###");
            // String.split drops trailing empty parts, so "string###name###" gives two parts and
            // fails this check. "int###count###3###string###title###Hi" gives six parts, which
            // become two extras: count=3 as int and title="Hi".
            if (split.length % 3 != 0) {
                Logger.logTag("parse error", "");
                return null;
            }
            for (int i = 0; i < split.length; i += 3) {
                String str2 = split[i];
                String str3 = split[i + 1];
                String str4 = split[i + 2];
                // Each type name is accepted lowercase or capitalized. Any other type discards the
                // whole intent, not just that extra.
                switch (str2) {
                    case "int":
                    case "Int":
                        intent.putExtra(str3, Integer.parseInt(str4));
                        break;
                    case "string":
                    case "String":
                        intent.putExtra(str3, str4);
                        break;
                    case "boolean":
                    case "Boolean":
                        intent.putExtra(str3, Boolean.parseBoolean(str4));
                        break;
                    default:
                        return null;
                }
            }
        } catch (Exception e) {
            // A bad number in an int extra lands here and returns null without logging.
            return null;
        }
        return intent;
    }

    /**
     * Handles at most the first three list entries. Entries whose type is neither 1 nor 3 are
     * skipped but still count toward the three, so a list whose first three are type 2 shows
     * nothing.
     */
    private void showNotifications(ArrayList<HashMap<String, String>> arrayList) {
        // Limits sound only among text notifications built in this loop. Image notifications are
        // finished later on their own and ignore this flag.
        boolean soundPlayed = false;
        for (int i = 0; i < arrayList.size() && i < 3; i++) {
            try {
                HashMap<String, String> hashMap = arrayList.get(i);
                // The try is per entry, so a bad "type" or a missing key, where get returns null
                // and the equals call throws, skips that entry and the loop goes on.
                int parseInt = Integer.parseInt(hashMap.get("type"));
                if (parseInt == 1 || parseInt == 3) {
                    // notif_type "1" downloads an image in the background and builds a big-picture
                    // notification when it arrives. Any other value builds a big-text notification
                    // right away.
                    if (hashMap.get("notif_type").equals("1")) {
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... strArr) {
                                try {
                                    // Any download or decode failure returns null, and
                                    // onPostExecute still builds the notification with a null big
                                    // picture.
                                    URLConnection openConnection = (HttpURLConnection) new URL(hashMap.get("notif_icon_large")).openConnection();
                                    try {
                                        openConnection.setDoInput(true);
                                        openConnection.connect();
                                        InputStream inputStream = openConnection.getInputStream();
                                        try {
                                            return BitmapFactory.decodeStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                    } finally {
                                        ((HttpURLConnection) openConnection).disconnect();
                                    }
                                } catch (Exception e) {
                                    Logger.logSilently(e);
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                Intent buildIntent;
                                super.onPostExecute(bitmap);
                                // Type 1 taps follow the message's own action. Type 3 taps always
                                // open Ac_Messages.
                                if (parseInt == 1) {
                                    buildIntent = MessageNotifier.this.buildIntent(hashMap);
                                } else {
                                    buildIntent = new Intent(MessageNotifier.this.context, Ac_Messages.class);
                                }
                                // A null intent means the action could not be parsed, and no
                                // notification is posted.
                                if (buildIntent != null) {
                                    // The channel is registered before each notify on API 26 and
                                    // above. The setters run before registration, so the later
                                    // setImportance value replaces the one given to the
                                    // constructor.
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        NotificationChannel notificationChannel = new NotificationChannel("General_Default", "General", 4);
                                        notificationChannel.setDescription("General notifications.");
                                        notificationChannel.enableLights(true);
                                        notificationChannel.setLightColor(-16776961);
                                        notificationChannel.setImportance(3);
                                        notificationChannel.setVibrationPattern(new long[]{0});
                                        notificationChannel.enableVibration(true);
                                        ((NotificationManager) MessageNotifier.this.context.getSystemService("notification")).createNotificationChannel(notificationChannel);
                                    }
                                    // Both the PendingIntent request code and, below, the
                                    // notification id are message id + 220: id 15 uses 235. A
                                    // later message with the same id therefore replaces the
                                    // earlier notification and its pending intent.
                                    NotificationCompat.Builder contentIntent = new NotificationCompat.Builder(MessageNotifier.this.context, "General_Default").setContentTitle(hashMap.get("notif_title")).setContentText(hashMap.get("notif_text_small")).setSmallIcon(R.drawable.ic_notif1).setTicker(hashMap.get("notif_ticker")).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(MessageNotifier.this.context, Integer.parseInt(hashMap.get("id")) + 220, buildIntent, Build.VERSION.SDK_INT >= 23 ? 201326592 : 134217728)).setLargeIcon(BitmapFactory.decodeResource(MessageNotifier.this.context.getResources(), R.drawable.ic_notif2));
                                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigLargeIcon(BitmapFactory.decodeResource(MessageNotifier.this.context.getResources(), R.drawable.ic_notif2)).bigPicture(bitmap).setBigContentTitle(hashMap.get("notif_title"));
                                    String str2 = hashMap.get("notif_summary");
                                    // The summary line is set only when it is neither "" nor "0".
                                    if (!str2.equals("") && !str2.equals("0")) {
                                        bigPictureStyle.setSummaryText(str2);
                                    }
                                    contentIntent.setStyle(bigPictureStyle);
                                    contentIntent.setPriority(0);
                                    // This branch sets sound whenever the flag is "1". It ignores
                                    // the one-sound-per-batch rule that the text branch keeps.
                                    if (hashMap.get("notif_has_sound").equals("1")) {
                                        contentIntent.setSound(RingtoneManager.getDefaultUri(2));
                                    }
                                    ((NotificationManager) MessageNotifier.this.context.getSystemService("notification")).notify(Integer.parseInt(hashMap.get("id")) + 220, contentIntent.build());
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null});
                    } else {
                        // Text branch: everything is built synchronously on the calling thread.
                        String str = hashMap.get("notif_ticker");
                        String str2 = hashMap.get("notif_title");
                        String str3 = hashMap.get("notif_text_small");
                        String str4 = hashMap.get("notif_text");
                        String str5 = hashMap.get("notif_summary");
                        Intent intent;
                        if (parseInt == 1) {
                            intent = buildIntent(hashMap);
                        } else {
                            intent = new Intent(this.context, Ac_Messages.class);
                        }
                        if (intent != null) {
                            // Uses the same id + 220 request code as the image branch, though with
                            // different flag values.
                            PendingIntent activity = PendingIntent.getActivity(this.context, Integer.parseInt(hashMap.get("id")) + 220, intent, Build.VERSION.SDK_INT >= 23 ? 335544320 : 268435456);
                            if (Build.VERSION.SDK_INT >= 26) {
                                NotificationChannel notificationChannel = new NotificationChannel("General_Default", "General", 4);
                                notificationChannel.setDescription("General notifications.");
                                notificationChannel.enableLights(true);
                                notificationChannel.setLightColor(-16776961);
                                notificationChannel.setImportance(3);
                                notificationChannel.setVibrationPattern(new long[]{0});
                                notificationChannel.enableVibration(true);
                                ((NotificationManager) this.context.getSystemService("notification")).createNotificationChannel(notificationChannel);
                            }
                            NotificationCompat.Builder contentIntent = new NotificationCompat.Builder(this.context, "General_Default").setSmallIcon(R.drawable.ic_notif1).setContentTitle(str2).setContentText(str3).setTicker(str).setAutoCancel(true).setContentIntent(activity);
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.bigText(str4);
                            bigTextStyle.setBigContentTitle(str2);
                            // As in the image branch, a summary of "" or "0" means none.
                            if (!str5.equals("") && !str5.equals("0")) {
                                bigTextStyle.setSummaryText(str5);
                            }
                            contentIntent.setStyle(bigTextStyle);
                            contentIntent.setPriority(0);
                            // Only the first text notification of a batch plays a sound.
                            if (hashMap.get("notif_has_sound").equals("1") && !soundPlayed) {
                                contentIntent.setSound(RingtoneManager.getDefaultUri(2));
                                soundPlayed = true;
                            }
                            ((NotificationManager) this.context.getSystemService("notification")).notify(Integer.parseInt(hashMap.get("id")) + 220, contentIntent.build());
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are logged per entry, so one broken message does not stop the rest of the
                // first three.
                Logger.logSilently(e);
            }
        }
    }

    /**
     * Runs the id lookup on a pool thread, then on the main thread filters the ids against local
     * storage and chains FetchMessagesTask.
     */
    private class FetchIdsTask extends AsyncTask<String, String, String> {
        ArrayList<String> ids;
        /**
         * Starts true and is cleared on a non-200 code or any exception. onPostExecute reads it to
         * decide whether to go on.
         */
        boolean success;

        private FetchIdsTask() {
            this.success = true;
        }

        @Override
        protected String doInBackground(String... strArr) {
            JSONObject jSONObject;
            try {
                this.ids = new ArrayList<>();
                // Both query values are sent as strings: the platform SDK level and
                // BazaarHelper.MODE_VIEW.
                String str = Build.VERSION.SDK_INT + "";
                String str2 = BazaarHelper.MODE_VIEW + "";
                HashMap hashMap = new HashMap();
                HashMap hashMap2 = hashMap;
                hashMap2.put("sdk_version", str);
                HashMap hashMap3 = hashMap;
                hashMap3.put("market", str2);
                if (MessageNotifier.this.publicMessages) {
                    jSONObject = HttpHelper.getJson("https://api.recipes-backend.example/v1/messages/public-active-ids", hashMap, MessageNotifier.this.context);
                } else {
                    jSONObject = HttpHelper.getJson("https://api.recipes-backend.example/v1/messages/personal-active-ids", hashMap, MessageNotifier.this.context);
                }
                // Only code 200 counts as success. Ids are appended in the order the server lists
                // them.
                if (jSONObject.getInt("code") == 200) {
                    JSONArray jSONArray = jSONObject.getJSONArray("messages");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        this.ids.add(jSONObject2.getString("id"));
                    }
                    return null;
                }
                this.success = false;
                return null;
            } catch (Exception e) {
                this.success = false;
                Logger.recordException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // A failed request or an empty id list ends the chain here.
            if (this.success && this.ids.size() > 0) {
                LocalDatabase catfoodDbHelper = new LocalDatabase(MessageNotifier.this.context);
                ArrayList<String> messageIds = catfoodDbHelper.getMessageIds();
                catfoodDbHelper.close();
                Logger.logTagged("rcIDS", this.ids.toString());
                Logger.logTagged("oldIDS", messageIds.toString());
                // Drop ids that are already stored locally.
                for (int i = 0; i < messageIds.size(); i++) {
                    for (int i2 = 0; i2 < this.ids.size(); i2++) {
                        if (this.ids.get(i2).equals(messageIds.get(i))) {
                            // Decrementing after a removal re-checks the element that shifted into
                            // this index. With ids [a, b, b] and stored b, index 1 is removed and
                            // rechecked, which removes the second b as well.
                            this.ids.remove(i2);
                            i2--;
                        }
                    }
                }
                // Connectivity is checked again because time has passed since the constructor's
                // check.
                if (this.ids.size() > 0 && NetworkUtils.isOnline(MessageNotifier.this.context)) {
                    new FetchMessagesTask(this.ids).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        }
    }

    /**
     * Downloads full messages for the given ids, stores each in LocalDatabase as it is parsed, and
     * on success passes them to showNotifications.
     */
    private class FetchMessagesTask extends AsyncTask<String, String, String> {
        ArrayList<String> ids;
        ArrayList<HashMap<String, String>> messages;
        boolean success = true;

        FetchMessagesTask(ArrayList<String> arrayList) {
            this.ids = arrayList;
            this.messages = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... strArr) {
            JSONObject jSONObject;
            LocalDatabase catfoodDbHelper = null;
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                String url = MessageNotifier.this.publicMessages ? "https://api.recipes-backend.example/v1/messages/get-public" : "https://api.recipes-backend.example/v1/messages/get-personal";
                // Ids are sent as one JSON array string, for example ["7","9"].
                hashMap.put("ids", new JSONArray(this.ids).toString());
                jSONObject = HttpHelper.getJson(url, hashMap, MessageNotifier.this.context);
                if (jSONObject.getInt("code") == 200) {
                    catfoodDbHelper = new LocalDatabase(MessageNotifier.this.context);
                    JSONArray jSONArray = jSONObject.getJSONArray("messages");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        HashMap<String, String> hashMap2 = new HashMap<>();
                        // Every listed key must be present. getString throws for a missing one,
                        // which ends the loop with success false, yet rows inserted before it stay
                        // stored.
                        hashMap2.put("id", jSONObject2.getString("id"));
                        hashMap2.put("type", jSONObject2.getString("type"));
                        // New rows start unseen.
                        hashMap2.put("seen", "0");
                        hashMap2.put("message_title", jSONObject2.getString("message_title"));
                        hashMap2.put("message_text", jSONObject2.getString("message_text"));
                        hashMap2.put("message_image", jSONObject2.getString("message_image"));
                        hashMap2.put("message_date", jSONObject2.getString("message_date"));
                        hashMap2.put("message_json_todo", jSONObject2.getString("message_json_todo"));
                        hashMap2.put("message_toast", jSONObject2.getString("message_toast"));
                        hashMap2.put("message_has_auto_link", jSONObject2.getString("message_has_auto_link"));
                        hashMap2.put("message_is_html", jSONObject2.getString("message_is_html"));
                        hashMap2.put("notif_type", jSONObject2.getString("notif_type"));
                        hashMap2.put("notif_title", jSONObject2.getString("notif_title"));
                        hashMap2.put("notif_text", jSONObject2.getString("notif_text"));
                        hashMap2.put("notif_text_small", jSONObject2.getString("notif_text_small"));
                        hashMap2.put("notif_ticker", jSONObject2.getString("notif_ticker"));
                        hashMap2.put("notif_summary", jSONObject2.getString("notif_summary"));
                        hashMap2.put("notif_json_todo", jSONObject2.getString("notif_json_todo"));
                        hashMap2.put("notif_has_sound", jSONObject2.getString("notif_has_sound"));
                        hashMap2.put("notif_icon_large", jSONObject2.getString("notif_icon_large"));
                        this.messages.add(hashMap2);
                        // Rows are stored before any notification is shown. A later FetchIdsTask
                        // then treats these ids as known even if showing fails.
                        catfoodDbHelper.insertMessage(hashMap2);
                    }
                    return null;
                }
                this.success = false;
                return null;
            } catch (Exception e) {
                Logger.logSilently(e);
                this.success = false;
                return null;
            } finally {
                // The database is closed on every exit path: success, a non-200 code (helper never
                // opened) or an exception.
                if (catfoodDbHelper != null) {
                    catfoodDbHelper.close();
                }
            }
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // Notifications are shown only when the whole download succeeded. A partial failure
            // shows none of the stored messages.
            if (this.success && this.messages.size() > 0) {
                Logger.logTag("newMessages", this.messages.toString());
                try {
                    MessageNotifier.this.showNotifications(this.messages);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
        }
    }
}
