/*
 * Checks the server for new public or personal messages at most once per day-of-year and hour,
 * stores the new ones locally and posts notifications for up to the first three of them. The
 * constructor throttles with a "day,hour" stamp in SharedPreferences and starts ValidIdsTask. That
 * task fetches the ids the server lists as valid, and on the main thread drops those
 * LocalDatabase.getMessageIds already holds before handing the rest to MessagesFetchTask.
 * MessagesFetchTask downloads the full messages, inserts each into LocalDatabase and then calls
 * showNotifications, which uses buildIntent to turn a message's JSON click action into an Intent.
 * The isPublic flag, fixed at construction, picks the endpoints and decides whether hid and token
 * are sent at each stage.
 */
package ir.zendatia.papillon.papillonchef.util;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.LocalDatabase;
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import ir.zendatia.papillon.papillonchef.Ac_Messages;
import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.Market;
import ir.zendatia.papillon.papillonchef.NetUtil;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All work is started from the constructor; no other member of this class is public.
 */
public class NUtil_MSGS {
    private Context context;
    /**
     * Selects the public or personal endpoints in both tasks; only personal requests add the
     * user's hid and token.
     */
    private boolean isPublic;

    /**
     * Never throws: every failure, including a throttled or offline call, ends silently, and the
     * only result is notifications posted later from background tasks.
     */
    public NUtil_MSGS(Context context, boolean isPublic) {
        try {
            this.context = context;
            this.isPublic = isPublic;
            // Nothing is stored or started while offline, so an offline call does not use up the
            // current hour's check.
            if (NetUtil.isConnected(context)) {
                Calendar calRightNow = Calendar.getInstance();
                // Day-of-year and 24-hour hour form the stamp: 14:30 on day 45 gives "45,14", so a
                // second call at 14:59 does nothing, while one at 15:00 gives "45,15" and runs.
                int doy = calRightNow.get(Calendar.DAY_OF_YEAR);
                int hour = calRightNow.get(Calendar.HOUR_OF_DAY);
                String lastTimeKey;

                if (isPublic) {
                    lastTimeKey = "ltime_msgs_public_h";
                } else {
                    lastTimeKey = "ltime_msgs_personal_h";
                }
                SharedPreferences ltime = context.getSharedPreferences("lastTime_checked", Context.MODE_PRIVATE);
                // The default "-1,-1" cannot match a real stamp, so the first check on a device
                // always runs.
                String lastTime = ltime.getString(lastTimeKey, "-1,-1");
                if (!lastTime.equals(doy + "," + hour)) {
                    SharedPreferences.Editor ltimedit = ltime.edit();
                    ltimedit.putString(lastTimeKey, doy + "," + hour);
                    // The stamp is stored before the fetch starts, so a fetch that fails is not
                    // retried until the hour changes.
                    ltimedit.commit();

                    // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of
                    // queuing behind them; the empty String array arrives in doInBackground as the
                    // objects argument, which is why the cast to String[] holds.
                    new ValidIdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Raw AsyncTask: fetchValidIds runs on a worker thread and processValidIds on the main thread,
     * and the two share the results through the success and validIds fields, because the returned
     * value is always null.
     */
    private class ValidIdsTask extends AsyncTask {
        /**
         * Starts true and is cleared by a non-1 success value or by any exception during the
         * fetch.
         */
        boolean success = true;

        ArrayList<String> validIds;

        ValidIdsTask() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchValidIds((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            processValidIds((String) o);
        }

        /**
         * Sends the SDK level, market number, a fixed version code and "1"/"0" flags for login and
         * purchase state, and collects each returned message id as a string.
         */
        protected String fetchValidIds(String... args) {
            try {
                // Created first inside the try, so processValidIds never sees null even when the
                // request fails.
                validIds = new ArrayList<>();

                String sdk = Build.VERSION.SDK_INT + "";
                String market = Market.MARKET_NUM + "";
                String is_reg;
                if (UserFunction.isUserLoggedIn(context)) {
                    is_reg = "1";
                } else {
                    is_reg = "0";
                }

                HashMap<String, String> params = new HashMap<>();
                params.put("version_code", "331");

                params.put("sdk", sdk);
                params.put("market", market);
                params.put("is_registered", is_reg);

                String is_premium;
                if (Helper.isPurchased(context)) {
                    is_premium = "1";
                } else {
                    is_premium = "0";
                }

                Logger.logTodo();
                params.put("is_premium", is_premium);

                String link;
                if (isPublic) {
                    link = "https://api.papillonchef.com/310/messages/public-valid-ids/";
                } else {
                    link = "https://api.papillonchef.com/310/messages/personal-valid-ids/";
                    String hid = UserFunction.getUserHID(context);
                    String token = UserFunction.getUserToken(context);
                    params.put("hid", hid);
                    params.put("token", token);
                }
                // Expects an object such as {"success":1,"messages":[{"id":"5"},...]}; a missing
                // key makes getInt or getJSONArray throw, which is treated like any other failure.
                JSONObject json = JSONParser.get(link, params, true, context);
                if (json.getInt("success") == 1) {
                    JSONArray messages = json.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject item = messages.getJSONObject(i);
                        validIds.add(item.getString("id"));
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
                Logger.recordException(e);
            }
            // The null result is cast to String in onPostExecute, which succeeds for null.
            return null;
        }

        /**
         * Runs on the main thread; a failed or empty fetch ends here without touching the
         * database.
         */
        protected void processValidIds(String data) {
            super.onPostExecute(data);

            if (success && validIds.size() > 0) {
                // The database is opened only long enough to read the stored ids and is closed
                // before the comparison.
                LocalDatabase db = new LocalDatabase(context);
                ArrayList<String> oldIds = db.getMessageIds();
                db.close();

                // Both id lists are written to the log at error level under fixed tags.
                Log.e("rcIDS", validIds.toString());
                Log.e("oldIDS", oldIds.toString());

                // drop ids that are already stored locally
                for (int i = 0; i < oldIds.size(); i++) {
                    // Removing an element shifts later ones left, so j is stepped back to recheck
                    // the same index: validIds [5,7,7,9] with oldIds [7] becomes [5,9], and
                    // repeated ids are all removed.
                    for (int j = 0; j < validIds.size(); j++) {
                        if (validIds.get(j).equals(oldIds.get(i))) {
                            validIds.remove(j);
                            j--;
                        }
                    }
                }
                // Connectivity is checked again because the first request may have taken a while
                // and the network may be gone.
                if (validIds.size() > 0) {
                    if (NetUtil.isConnected(context)) {
                        // Hands over this task's own list instance, which MessagesFetchTask
                        // serialises as its ids parameter.
                        new MessagesFetchTask(validIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }
            }
        }
    }

    /**
     * Second stage: fetchMessages downloads and stores the messages on a worker thread, and
     * deliverMessages posts notifications on the main thread; as in ValidIdsTask, results travel
     * through fields.
     */
    private class MessagesFetchTask extends AsyncTask {
        boolean success = true;

        /**
         * Filled on the worker thread and read by deliverMessages once the background work has
         * finished.
         */
        ArrayList<HashMap<String, String>> messages;
        ArrayList<String> ids;

        MessagesFetchTask(ArrayList<String> ids) {
            this.ids = ids;
            messages = new ArrayList<>();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchMessages((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverMessages((String) o);
        }

        /**
         * Stores each message in LocalDatabase as soon as it is parsed, and keeps the same map in
         * messages for the notification step.
         */
        protected String fetchMessages(String... args) {
            LocalDatabase db = null;
            try {
                HashMap<String, String> params = new HashMap<>();

                String link;
                if (isPublic) {
                    link = "https://api.papillonchef.com/310/messages/public-by-id/";
                } else {
                    link = "https://api.papillonchef.com/310/messages/personal-by-id/";
                    String hid = UserFunction.getUserHID(context);
                    String token = UserFunction.getUserToken(context);
                    params.put("hid", hid);
                    params.put("token", token);
                }
                // The ids travel as one JSON array string, for example ["5","9"].
                params.put("ids", new JSONArray(ids).toString());

                Logger.logTodo();
                JSONObject json = JSONParser.get(link, params, true, context);
                if (json.getInt("success") == 1) {
                    // The database is opened only once the response reports success, and the
                    // finally block closes it on every path.
                    db = new LocalDatabase(context);
                    JSONArray messages = json.getJSONArray("messages");
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject item = messages.getJSONObject(i);

                        // Every field is read with getString, so one message without a field
                        // throws and stops the loop. Messages inserted before it stay in the
                        // database, but success turns false and none of them gets a notification.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", item.getString("id"));
                        map.put("type", item.getString("type"));
                        // Every new message is stored as unseen.
                        map.put("seen", "0");

                        map.put("message_title", item.getString("message_title"));
                        map.put("message_text", item.getString("message_text"));
                        map.put("message_image", item.getString("message_image"));
                        map.put("message_date", item.getString("message_date"));
                        map.put("message_json_todo", item.getString("message_json_todo"));
                        map.put("message_toast", item.getString("message_toast"));
                        map.put("message_has_auto_link", item.getString("message_has_auto_link"));
                        map.put("message_is_html", item.getString("message_is_html"));

                        map.put("notif_type", item.getString("notif_type"));
                        map.put("notif_title", item.getString("notif_title"));
                        map.put("notif_text", item.getString("notif_text"));
                        map.put("notif_text_small", item.getString("notif_text_small"));
                        map.put("notif_ticker", item.getString("notif_ticker"));
                        map.put("notif_summary", item.getString("notif_summary"));
                        map.put("notif_json_todo", item.getString("notif_json_todo"));
                        map.put("notif_has_sound", item.getString("notif_has_sound"));
                        map.put("notif_icon_large", item.getString("notif_icon_large"));

                        this.messages.add(map);

                        // Inserted at once, so later runs exclude this id in processValidIds even
                        // when no notification is shown for it.
                        db.insertMessage(map);
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return null;
        }

        protected void deliverMessages(String data) {
            super.onPostExecute(data);

            // Notifications are posted only when the whole fetch succeeded and returned at least
            // one message.
            if (success && messages.size() > 0) {
                Logger.logTag("newMessages", messages.toString());
                try {
                    showNotifications(messages);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
        }
    }

    /**
     * Looks at no more than the first three messages and shows only types 1 and 3. A notif_type of
     * "1" gives a picture notification, built after a background image download; any other value
     * gives a big-text notification posted at once. Each message has its own try, so a bad entry
     * does not stop the next one.
     */
    private void showNotifications(final ArrayList<HashMap<String, String>> messages) {
        // only the first text notification plays a sound
        boolean has_sound = false;
        for (int i = 0; i < messages.size() && i < 3; i++) {
            try {
                final HashMap<String, String> map = messages.get(i);
                // A missing or non-numeric type throws here and skips only this message.
                final int type = Integer.parseInt(map.get("type"));
                if (type == 1 || type == 3) {
                    if (map.get("notif_type").equals("1")) {
                        // The map and type are captured as final, so each anonymous task posts the
                        // notification for its own message once its download finishes.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] objects) {
                                return fetchBitmap((String[]) objects);
                            }

                            @Override
                            protected void onPostExecute(Object bitmap) {
                                showBitmap((Bitmap) bitmap);
                            }

                            protected Bitmap fetchBitmap(String... args) {
                                HttpURLConnection connection = null;
                                try {
                                    // notif_icon_large holds the address of the big picture shown
                                    // in the expanded notification.
                                    URL url = new URL(map.get("notif_icon_large"));
                                    connection = (HttpURLConnection) url.openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();
                                    try {
                                        // decodeStream returns null for data it cannot decode; the
                                        // notification is still posted, with null passed on to
                                        // bigPicture.
                                        return BitmapFactory.decodeStream(input);
                                    } finally {
                                        input.close();
                                    }

                                } catch (Exception e) {
                                    Logger.logSilently(e);
                                    // A failed download also yields null, so the notification
                                    // still appears, without the picture.
                                    return null;
                                } finally {
                                    if (connection != null) {
                                        connection.disconnect();
                                    }
                                }
                            }

                            protected void showBitmap(Bitmap bitmap) {
                                super.onPostExecute(bitmap);

                                Intent intent = null;
                                // Type 1 takes its target from the message's JSON click action;
                                // type 3 always opens Ac_Messages.
                                if (type == 1) {
                                    intent = buildIntent(map);
                                } else if (type == 3) {
                                    intent = new Intent(context, Ac_Messages.class);
                                }
                                // A message whose click action cannot be turned into an Intent
                                // gets no notification.
                                if (intent != null) {
                                    // The channel is registered before every post on Android 8.0
                                    // and later; registering an id that already exists does not
                                    // change the importance the system already holds for it.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                        // Configure the notification channel.
                                        NotificationChannel notificationChannel =
                                                new NotificationChannel("General_Default", "General", NotificationManager.IMPORTANCE_HIGH);

                                        // Configure the notification channel.
                                        notificationChannel.setDescription("General notifications.");

                                        notificationChannel.enableLights(true);
                                        notificationChannel.setLightColor(Color.BLUE);

                                        // The channel is built as IMPORTANCE_HIGH but lowered to
                                        // IMPORTANCE_DEFAULT before it is registered, so DEFAULT
                                        // is what gets registered.
                                        notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                                        notificationChannel.setVibrationPattern(new long[]{0L});
                                        notificationChannel.enableVibration(true);

                                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                        notificationManager.createNotificationChannel(notificationChannel);
                                    }
                                    // The request code follows the notification id, so each
                                    // message keeps its own PendingIntent and extras.
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "General_Default")
                                            .setContentTitle(map.get("notif_title"))
                                            .setContentText(map.get("notif_text_small"))
                                            .setSmallIcon(R.drawable.notif_32)
                                            .setTicker(map.get("notif_ticker"))
                                            .setAutoCancel(true)
                                            .setContentIntent(PendingIntent.getActivity(context, 220 + Integer.parseInt(map.get("id")), intent, PendingIntent.FLAG_UPDATE_CURRENT))
                                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_72));

                                    NotificationCompat.BigPictureStyle bigstyle = new NotificationCompat.BigPictureStyle()
                                            .bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_72))
                                            .bigPicture(bitmap)
                                            .setBigContentTitle(map.get("notif_title"));

                                    String summary = map.get("notif_summary");
                                    // An empty summary or "0" means no summary line.
                                    if (!(summary.equals("") || summary.equals("0"))) {
                                        bigstyle.setSummaryText(summary);
                                    }

                                    builder.setStyle(bigstyle);

                                    builder.setPriority(Notification.PRIORITY_DEFAULT);

                                    String hasSound = map.get("notif_has_sound");
                                    // Picture notifications follow their own sound flag and do not
                                    // check or set has_sound.
                                    if (hasSound.equals("1")) {
                                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                                    }

                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // The id is 220 plus the message id, so message 15 posts as
                                    // 235, and a repost of the same message replaces its earlier
                                    // notification.
                                    notificationManager.notify(220 + Integer.parseInt(map.get("id")), builder.build());
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null});
                    } else {
                        // Text path: the collapsed view shows notif_text_small and the expanded
                        // view shows the full notif_text.
                        CharSequence ticker = map.get("notif_ticker");
                        CharSequence title = map.get("notif_title");
                        CharSequence text_small = map.get("notif_text_small");
                        String text = map.get("notif_text");
                        String summary = map.get("notif_summary");

                        Intent intent = null;
                        if (type == 1) {
                            intent = buildIntent(map);
                        } else if (type == 3) {
                            intent = new Intent(context, Ac_Messages.class);
                        }

                        if (intent != null) {
                            // The request code follows the notification id, so FLAG_CANCEL_CURRENT
                            // only replaces the PendingIntent of a repost of the same message.
                            PendingIntent pending = PendingIntent.getActivity(context, 220 + Integer.parseInt(map.get("id")), intent, PendingIntent.FLAG_CANCEL_CURRENT);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                // Configure the notification channel.
                                NotificationChannel notificationChannel =
                                        new NotificationChannel("General_Default", "General", NotificationManager.IMPORTANCE_HIGH);

                                // Configure the notification channel.
                                notificationChannel.setDescription("General notifications.");

                                notificationChannel.enableLights(true);
                                notificationChannel.setLightColor(Color.BLUE);

                                notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                                notificationChannel.setVibrationPattern(new long[]{0L});
                                notificationChannel.enableVibration(true);

                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                notificationManager.createNotificationChannel(notificationChannel);
                            }
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "General_Default")
                                    .setSmallIcon(R.drawable.notif_32)
                                    .setContentTitle(title)
                                    .setContentText(text_small)
                                    .setTicker(ticker)
                                    .setAutoCancel(true)
                                    .setContentIntent(pending);

                            NotificationCompat.BigTextStyle bigstyle = new NotificationCompat.BigTextStyle();
                            bigstyle.bigText(text);
                            bigstyle.setBigContentTitle(title);
                            // An empty summary or "0" again means no summary line.
                            if (!(summary.equals("") || summary.equals("0"))) {
                                bigstyle.setSummaryText(summary);
                            }
                            builder.setStyle(bigstyle);

                            builder.setPriority(Notification.PRIORITY_DEFAULT);

                            String hasSoundStr = map.get("notif_has_sound");
                            // If all three shown text messages have the sound flag "1", only the
                            // first one sets a sound.
                            if (hasSoundStr.equals("1") && !has_sound) {
                                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                                has_sound = true;
                            }

                            NotificationManager notif_manger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Uses the same 220-plus-id numbering as the picture path.
                            notif_manger.notify(220 + Integer.parseInt(map.get("id")), builder.build());
                        }
                    }
                }
            } catch (Exception e) {
                // Catches failures in building or posting this message; picture notifications are
                // posted later, from their own task, outside this try.
                Logger.logSilently(e);
            }
        }
    }

    /**
     * Reads notif_json_todo and switches on onclick_type. Type 1 opens a class in this app's
     * package with optional extras, 2 views a URL, 3 and 4 build market intents through Market, 5
     * returns an Intent with no target, and any other value returns null. Any parse failure also
     * returns null, and showNotifications then skips the message.
     */
    private Intent buildIntent(HashMap<String, String> map) {
        boolean canContinue = true;
        Intent intent = null;
        try {
            String todo = map.get("notif_json_todo");
            JSONObject tJson = new JSONObject(todo);

            // onclick_type is stored as a string and parsed, so "2" selects the URL case, and a
            // non-numeric value ends in the outer catch.
            int key = Integer.parseInt(tJson.getString("onclick_type"));
            switch (key) {
                case 1: {
                    String className = tJson.getString("class_name");
                    className = Helper.filterClassName(className);

                    String extras = tJson.getString("extras");

                    Class cls = null;
                    // The class name is resolved relative to this app's package name, so
                    // "Ac_Messages" becomes that package followed by ".Ac_Messages".
                    String fullName = context.getPackageName() + "." + className;
                    if (fullName != null) {
                        try {
                            cls = Class.forName(fullName);
                        } catch (ClassNotFoundException e) {
                            // An unknown class leaves canContinue false, so no Intent is returned.
                            canContinue = false;
                            Logger.logSilently(e);
                        }
                    }

                    if (canContinue) {
                        intent = new Intent(context, cls);
                        if (!extras.equals("")) {
                            // extras come as "type###key###value" triples
                            try {
                                String[] extraAry = extras.split("###");
                                // "string###title###Hi###int###count###3" splits into six parts,
                                // two triples, giving the extras title="Hi" and count=3; a part
                                // count that is not a multiple of three rejects the whole Intent.
                                if (extraAry.length % 3 == 0) {
                                    for (int i = 0; i < extraAry.length; i += 3) {
                                        String part = extraAry[i];
                                        switch (part) {
                                            case "String":
                                            case "string": {
                                                intent.putExtra(extraAry[i + 1], extraAry[i + 2]);
                                            }
                                            break;
                                            case "Int":
                                            case "int": {
                                                // A value that is not a number throws into the catch
                                                // below, which rejects the Intent.
                                                intent.putExtra(extraAry[i + 1], Integer.parseInt(extraAry[i + 2]));
                                            }
                                            break;
                                            case "Boolean":
                                            case "boolean": {
                                                // Boolean.parseBoolean gives true only for "true" in
                                                // any letter case; any other text becomes false
                                                // rather than failing.
                                                intent.putExtra(extraAry[i + 1], Boolean.parseBoolean(extraAry[i + 2]));
                                            }
                                            break;

                                            default: {
                                                // An unknown type name pushes i past the end to stop
                                                // the loop and rejects the whole Intent, discarding
                                                // any extras already added.
                                                i = extraAry.length + 1;
                                                canContinue = false;
                                            }
                                        }
                                    }
                                } else {
                                    Logger.logTag("parse error", "");
                                    canContinue = false;
                                }
                            } catch (Exception e) {
                                canContinue = false;
                            }
                        }
                    }
                }
                // Only case 1 leaves the switch; every other case returns directly and skips the
                // canContinue check below.
                break;

                case 2: {
                    String url = tJson.getString("url");
                    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }

                case 3: {
                    String app_package = tJson.getString("app_package");
                    String app_market_url = tJson.getString("url");
                    return Market.OpenAppInMarket_Intent(context, app_package, app_market_url);
                }

                case 4: {
                    String app_package = tJson.getString("app_package");
                    String app_market_url = tJson.getString("url");
                    return Market.OpenAppInMarketToComment_Intent(context, app_package, app_market_url);
                }

                case 5: {
                    return new Intent();
                }

                default: {
                    return null;
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
            return null;
        }

        // canContinue is false after an unknown class, a malformed extras string or a failed
        // extra, and any of these gives null.
        if (canContinue) {
            return intent;
        } else {
            return null;
        }
    }

}
