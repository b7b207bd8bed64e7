/*
 * Keeps this device's messaging token registered with the server and reacts to incoming data
 * messages by starting background fetchers or posting a system notification. The token path runs
 * from onNewToken through handleTokenRefresh to sendTokenInBackground and postTokenToServer, with
 * removeTokenFromServer first dropping the old token when it had been sent. The preference flag
 * fcm_sentTokenToServer is the state they share: postTokenToServer writes it from the server
 * reply, and handleTokenRefresh reads it to decide whether to send again. Incoming messages go
 * through onMessageReceived, which dispatches on gType; type 402 builds a notification whose tap
 * target comes from buildNotificationIntent. Every server post here runs inside
 * AsyncTask.doInBackground on the shared thread pool.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.tapsell.plus.MessageNotifier;
import ir.tapsell.plus.NotificationFetcher;
import ir.tapsell.plus.UpdateChecker;
import ir.tapsell.plus.AuthTokenManager;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Returns the token stored under fcm_savedRegistrationId, or "-1" when none is stored or the
     * stored value is empty; handleTokenRefresh compares against "-1" to tell that nothing was
     * saved. The getToken request runs asynchronously and its result is discarded, so the returned
     * value is whatever was already in preferences.
     */
    static String getSavedToken(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // The result of this request is not used here.
            }
        });

        SharedPreferences prefs = PrefsProvider.getSharedPreferences_UI_Properties(context);
        String result = prefs.getString("fcm_savedRegistrationId", "-1");

        if (result.isEmpty()) {
            Logger.logDefault("Registration not found.");
            return "-1";
        }

        return result;
    }

    /**
     * Posts the currently saved token in the background; with nothing saved, the posted value is
     * "-1".
     */
    public static void resendSavedToken(Context context) {
        sendTokenInBackground(context, getSavedToken(context));
    }

    /**
     * Posts the saved token at most once per day of the year, and only while logged in and online.
     * The day is stored before the post, so a failed post is not retried until the day number
     * changes. Example: stored 45 and today 45 skips; today 46 stores 46 and then posts.
     */
    public static void syncTokenOncePerDay(final Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (!UserSession.isLoggedIn(context) || !NetworkUtils.isOnline(context))
                        return null;

                    Calendar cal = Calendar.getInstance();
                    int today = cal.get(Calendar.DAY_OF_YEAR);
                    SharedPreferences prefsLastTime = context.getSharedPreferences(
                            "lastTime_checked", Context.MODE_PRIVATE);
                    int regUpdateTime = prefsLastTime.getInt("ltime_syncfcm_d", -1);

                    if (regUpdateTime != today) {
                        prefsLastTime.edit().putInt("ltime_syncfcm_d", today).apply();
                        postTokenToServer(context, getSavedToken(context));
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * postTokenToServer waits for the server reply, because HttpHelper.postWithParams returns it
     * directly, so the call is wrapped in an AsyncTask rather than run on the caller's thread.
     */
    private static void sendTokenInBackground(final Context context, final String token) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                postTokenToServer(context, token);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Sends fcm_token, plus refresh_token when a user is logged in, plus whatever
     * AuthTokenManager.addDeviceInfo adds. fcm_sentTokenToServer becomes true only when the
     * reply's code is 200. Any other code, a reply without code, or any exception sets it to
     * false, which makes the next handleTokenRefresh send again.
     */
    private static void postTokenToServer(Context context, String token) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("fcm_token", token);

            if (UserSession.isLoggedIn(context))
                params.put("refresh_token", UserSession.getRefreshToken(context));

            AuthTokenManager.addDeviceInfo(params);
            JSONObject response = HttpHelper.postWithParams("https://api.service.example/v1/fcm/add", params, context);

            if (response.getInt("code") == 200) {
                PrefsProvider.getSharedPreferences_UI_Properties(context).edit().putBoolean("fcm_sentTokenToServer", true).apply();
            } else {
                PrefsProvider.getSharedPreferences_UI_Properties(context).edit().putBoolean("fcm_sentTokenToServer", false).apply();
            }
        } catch (Exception e) {
            PrefsProvider.getSharedPreferences_UI_Properties(context).edit().putBoolean("fcm_sentTokenToServer", false).apply();
        }
    }

    /**
     * Posts at most one notification per message id. The key "gcm_<id>" in the ancmt preferences
     * is set to 1 and committed before anything else is built, so a repeated id is skipped even if
     * the first attempt threw. Every field read below must be present in data; otherwise getString
     * throws and the catch records the exception with nothing shown. Nothing is posted when
     * buildNotificationIntent returns null.
     */
    private void showNotification(JSONObject data) {
        try {
            SharedPreferences pn_prefs = getSharedPreferences("ancmt", MODE_PRIVATE);
            int not_found = pn_prefs.getInt("gcm_" + data.getString("id"), 0);

            if (not_found != 1) {
                SharedPreferences.Editor editor = pn_prefs.edit();
                editor.putInt("gcm_" + data.getString("id"), 1);
                editor.commit();

                HashMap<String, String> notificationDataHashMap = new HashMap<>();
                notificationDataHashMap.put("id", data.getString("id"));
                notificationDataHashMap.put("type", data.getString("type"));
                notificationDataHashMap.put("notif_title", data.getString("notif_title"));
                notificationDataHashMap.put("notif_text", data.getString("notif_text"));
                notificationDataHashMap.put("notif_text_small", data.getString("notif_text_small"));
                notificationDataHashMap.put("notif_ticker", data.getString("notif_ticker"));
                notificationDataHashMap.put("notif_summary", data.getString("notif_summary"));
                notificationDataHashMap.put("notif_json_todo", data.getString("notif_json_todo"));
                notificationDataHashMap.put("notif_has_sound", data.getString("notif_has_sound"));

                // notif_ticker feeds the ticker, while the visible title comes from notif_title
                // and the collapsed text comes from notif_text_small.
                CharSequence title = notificationDataHashMap.get("notif_ticker");
                CharSequence contentTitle = notificationDataHashMap.get("notif_title");
                CharSequence contentText = notificationDataHashMap.get("notif_text_small");
                String contentTextLarge = notificationDataHashMap.get("notif_text");
                String contentInfo = notificationDataHashMap.get("notif_summary");

                Intent i = buildNotificationIntent(getApplicationContext(), notificationDataHashMap);

                if (i != null) {
                    PendingIntent pendingIntent;
                    // FLAG_IMMUTABLE exists only from API 23, hence the version check. Both
                    // branches use request code 0 with FLAG_CANCEL_CURRENT, so a new notification
                    // cancels any earlier PendingIntent that matches this intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, i,
                                PendingIntent.FLAG_IMMUTABLE |
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                    else
                        pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, i, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Channels exist only from API 26. Repeating createNotificationChannel for the
                    // same id does not create a second channel.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        String defaultChannel = "General_Default";

                        NotificationChannel channel = new NotificationChannel(defaultChannel,
                                "General", NotificationManager.IMPORTANCE_HIGH);

                        // Configure the notification channel.
                        channel.setDescription("General notifications.");
                        channel.enableLights(true);
                        channel.setLightColor(Color.BLUE);
                        // This replaces the IMPORTANCE_HIGH given to the constructor before the
                        // channel is created, so the channel gets default importance.
                        channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setVibrationPattern(new long[]{0});
                        channel.enableVibration(true);
                        ((NotificationManager)
                                getSystemService(NOTIFICATION_SERVICE))
                                .createNotificationChannel(channel);
                    }

                    // The channel id must match the one created above; below API 26
                    // NotificationCompat ignores it.
                    NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(getApplicationContext(), "General_Default")
                            .setSmallIcon(R.drawable.ic_notif1)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notif2))
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setTicker(title)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);

                    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                    bigText.bigText(contentTextLarge);
                    bigText.setBigContentTitle(contentTitle);

                    // A notif_summary of "" or "0" means no summary line under the expanded text.
                    if (!contentInfo.equals("") && !contentInfo.equals("0")) {
                        bigText.setSummaryText(contentInfo);
                    }

                    notifyBuilder.setStyle(bigText);
                    notifyBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                    // Sound is added only for the exact string "1". From API 26 the channel's
                    // settings govern sound instead of setSound.
                    if (notificationDataHashMap.get("notif_has_sound").equals("1")) {
                        notifyBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // unique id for each notification
                    int not_id = Integer.parseInt(notificationDataHashMap.get("id")) + 230;

                    // Example: message id "12" posts under notification id 242. A non-numeric id
                    // makes parseInt throw into the catch, so nothing is shown.
                    notificationManager.notify(not_id, notifyBuilder.build());
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }

    }

    /**
     * Asks the server to drop an old token, sending fcm_token, refresh_token when logged in, and
     * sdk_version as a decimal string (33 gives "33"). The reply is not read and exceptions are
     * ignored. handleTokenRefresh does not wait for this task before posting the new token.
     */
    private static void removeTokenFromServer(final Context context, final String token, final int buildVersion, final int sdkVersion) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("fcm_token", token);

                    if (UserSession.isLoggedIn(context))
                        params.put("refresh_token", UserSession.getRefreshToken(context));

                    params.put("sdk_version", sdkVersion + "");
                    HttpHelper.postWithParams("https://api.service.example/v1/fcm/remove", params, context);
                } catch (Exception e) {
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Passes "global", and the SDK level as a string (for example "33" on API 33), to
     * FirebaseMessaging.subscribeToTopic.
     */
    private void subscribeTopics() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("global");
            FirebaseMessaging.getInstance().subscribeToTopic(Build.VERSION.SDK_INT + "");
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Runs the starts for gTypes 201, 251, 401 and 403 together. The personal sync still requires
     * a logged-in user.
     */
    private void startAllServices() {
        startMessagesSync(true);
        startMessagesSync(false);
        startNotificationsFetch();
        startUpdateCheck();
    }

    /**
     * true starts the public sync unconditionally; false starts the personal one only for a
     * logged-in user. Only the constructor is called, and the object is not stored.
     */
    private void startMessagesSync(boolean publicMsgs) {
        if (publicMsgs || UserSession.isLoggedIn(getApplicationContext())) {
            new MessageNotifier(getApplicationContext(), publicMsgs);
        }
    }

    private void startNotificationsFetch() {
        new NotificationFetcher(getApplicationContext());
    }

    private void startUpdateCheck() {
        new UpdateChecker(getApplicationContext(), true);
    }

    /**
     * Sends only when the last send did not succeed or the new token differs from the saved one.
     * Example: saved "A", flag true, new "B" removes A, saves B and posts B. Saved "B", flag true,
     * new "B" sends nothing. Flag false, saved "B", new "B" saves and posts B again without a
     * removal. Topics are subscribed in every case that reaches that call.
     */
    private void handleTokenRefresh(String token) {
        SharedPreferences prefs = PrefsProvider.getSharedPreferences_UI_Properties(this);

        try {
            String localRegistrationId = getSavedToken(getApplicationContext());

            if (!prefs.getBoolean("fcm_sentTokenToServer", false) || !localRegistrationId.equals(token)) {
                // Removal needs a token that was both saved and acknowledged; "-1" means nothing
                // was saved.
                if (prefs.getBoolean("fcm_sentTokenToServer", false) && !localRegistrationId.equals("-1")) {
                    // Remove the previously sent token from the server
                    removeTokenFromServer(getApplicationContext(), localRegistrationId,
                            PrefsProvider.getSavedTokenAppVersion(getApplicationContext()),
                            PrefsProvider.getSavedTokenSdkVersion(getApplicationContext()));
                }

                // saveToken gets the new token with the fixed value 353 and the current SDK level.
                // A later removal reads these back through getSavedTokenAppVersion and
                // getSavedTokenSdkVersion.
                PrefsProvider.saveToken(
                        getApplicationContext(), token, 353, Build.VERSION.SDK_INT);
                sendTokenInBackground(getApplicationContext(), token);
            }
            // Subscribe to new topics
            subscribeTopics();

        } catch (Exception e) {
            Logger.recordException(e);
            Logger.logTag("FCM", "Failed to complete token refresh");
            // Clearing the flag makes the next handleTokenRefresh send the token even if it is
            // unchanged.
            prefs.edit().putBoolean("fcm_sentTokenToServer", false).apply();
        }
    }

    /**
     * Turns notif_json_todo into the tap target according to onclick_type. Type 1 opens an app
     * activity with extras, 2 views a url, 3 and 4 come from buildViewIntent and buildEditIntent
     * with app_package and url, and 5 gives an empty Intent so the notification is still posted.
     * An unknown type, malformed JSON or any exception gives null.
     */
    public Intent buildNotificationIntent(Context context, HashMap<String, String> notificationDataHashMap) {
        try {
            String todo = notificationDataHashMap.get("notif_json_todo");

            JSONObject jObj = new JSONObject(todo);

            int onclickType = Integer.parseInt(jObj.getString("onclick_type"));
            switch (onclickType) {
                case 1:
                    // open activity
                    String activityPhysicalName = jObj.getString("class_name");
                    activityPhysicalName = Helper.filterClassName(activityPhysicalName);
                    String extrasString = jObj.getString("extras");

                    // The result of Helper.filterClassName is appended to the package name after a dot.
                    String myClassName = context.getPackageName() + "." + activityPhysicalName;
                    // Example: package "com.x" and filtered name "Ac_Recipe" give
                    // "com.x.Ac_Recipe". If no such class loads, null is returned.
                    Class<? extends Activity> myClass = null;
                    boolean classFound = true;
                    try {
                        if (myClassName != null)
                            myClass = (Class) Class.forName(myClassName);
                    } catch (ClassNotFoundException e) {
                        Logger.logSilently(e);
                        classFound = false;
                    }

                    if (!classFound)
                        return null;

                    Intent intent = new Intent(context, myClass);

                    if (extrasString.equals("")) {
                        return intent;
                    }

                    //constructing extras
                    try {
                        // extras is a flat list of type###name###value triples. Example:
                        // "int###count###3###String###tag###new" adds count=3 as an int and
                        // tag="new" as a string. A part count not divisible by 3 returns null, and
                        // a value that parseInt rejects throws into the catch, which returns null.
                        String[] extras = extrasString.split("###");

                        if (extras.length % 3 != 0) {
                            Logger.logTag("parse error", "");
                            return null;
                        }

                        for (int i = 0; i < extras.length; i += 3) {
                            String valueType = extras[i];
                            String extraName = extras[i + 1];
                            String extraValue = extras[i + 2];

                            switch (valueType) {
                                case "String":
                                case "string":
                                    intent.putExtra(extraName, extraValue);
                                    break;
                                case "int":
                                case "Int":
                                    intent.putExtra(extraName, Integer.parseInt(extraValue));
                                    break;
                                case "boolean":
                                case "Boolean":
                                    // parseBoolean gives true only for "true" in any letter case;
                                    // any other value gives false.
                                    intent.putExtra(extraName, Boolean.parseBoolean(extraValue));
                                    break;
                                // An unknown type sets intent to null. A later triple then throws
                                // on putExtra and the catch returns null; if it was the last
                                // triple, null is returned directly.
                                default:
                                    intent = null;
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        return null;
                    }
                    return intent;

                case 2:
                    // open link
                    String link = jObj.getString("url");
                    // Uri.parse does no validation; which app handles the view is resolved only
                    // when the notification is tapped.
                    return new Intent(Intent.ACTION_VIEW, Uri.parse(link));

                case 3:
                    return BazaarHelper.buildViewIntent(context, jObj.getString("app_package"), jObj.getString("url"));

                case 4:
                    return BazaarHelper.buildEditIntent(context, jObj.getString("app_package"), jObj.getString("url"));

                case 5:
                    //  do nothing
                    return new Intent();

                default:
                    return null;
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is read as a JSON object. The message is acted on only when success is
        // "1". An unknown gType is ignored. A missing or non-numeric success or gType is logged
        // and the message is dropped.
        try {
            // The data map holds only strings, so success and gType are read with getString and
            // then parsed.
            JSONObject data = new JSONObject(remoteMessage.getData());
            Logger.logTagged("glis", remoteMessage.getData().toString());
            if (Integer.parseInt(data.getString("success")) == 1) {
                int gType = Integer.parseInt(data.getString("gType"));

                switch (gType) {
                    case 201:
                        // data d
                        startNotificationsFetch();
                        break;
                    case 251:
                        // msg p
                        startMessagesSync(false);
                        break;
                    case 400:
                        // abs: all of the above
                        startAllServices();
                        break;
                    case 401:
                        // msg p
                        startMessagesSync(true);
                        break;
                    case 402:
                        // notifications
                        this.showNotification(data);
                        break;
                    case 403:
                        // data h
                        startUpdateCheck();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }

    }

    /**
     * Called by Firebase when a token is issued or rotated; the token is logged, then
     * handleTokenRefresh decides whether to post it.
     */
    @Override
    public void onNewToken(String registrationId) {
        Logger.logTag("NEW_TOKEN", registrationId);
        handleTokenRefresh(registrationId);
    }

}
