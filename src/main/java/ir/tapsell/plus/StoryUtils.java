/*
 * Static helpers for the story feature. They read and write two private SharedPreferences files
 * and format Unix-second timestamps as Persian-calendar dates or relative ages. Background
 * AsyncTasks delete stories, record view statistics and refresh the cached color and sticker lists
 * from the server. The refresh tasks write JSON into the "story" preferences, and getStickers and
 * getColorPalette read it back, with colors falling back to a bundled set. parseStory and its
 * helpers turn a server story object into a UserStory, scaling clickable corner points from the
 * story's own size to the device screen.
 */
package ir.tapsell.plus;

import ir.zendatia.papillon.papillonchef.util.calendar.PersianDate;
import ir.zendatia.papillon.papillonchef.util.calendar.DateConverter;
import ir.zendatia.papillon.papillonchef.util.calendar.CivilDate;
import ir.zendatia.papillon.papillonchef.story.create.EmojiData;
import ir.zendatia.papillon.papillonchef.story.view.StoriesDB;
import ir.zendatia.papillon.papillonchef.story.view.SyncStoryStats;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and all-static, so it is used only through the class name.
 */
public abstract class StoryUtils {

    /**
     * Holds the fetched "colors" array and "stickers" object; it is private here, so other code
     * reads them only through getColorPalette and getStickers.
     */
    private static SharedPreferences getStoryPrefs(Context mContext) {
        return mContext.getSharedPreferences("story", Context.MODE_PRIVATE);
    }

    /**
     * A separate file from the "story" one; the three helpers below write strings and longs into
     * it and read strings back.
     */
    public static SharedPreferences getCachePrefs(Context mContext) {
        return mContext.getSharedPreferences("story_cache", Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk asynchronously, so an
     * immediate getCacheString sees the new value.
     */
    public static void putCacheString(Context context, String str, String str2) {
        getCachePrefs(context).edit().putString(str, str2).apply();
    }

    public static void putCacheLong(Context context, String str, Long l) {
        getCachePrefs(context).edit().putLong(str, l).apply();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getCacheString(Context context, String str) {
        return getCachePrefs(context).getString(str, null);
    }

    /**
     * Non-numeric input comes back unchanged, and a calendar conversion failure gives null instead
     * of throwing.
     */
    public static String formatDate(String str) {
        long seconds;
        try {
            seconds = Long.parseLong(str);
        } catch (Exception e) {
            return str;
        }
        Calendar calendar = Calendar.getInstance();
        // The input is in seconds and the calendar needs milliseconds, e.g. "1600000000" becomes
        // 1600000000000 ms.
        calendar.setTimeInMillis(seconds * 1000);
        try {
            PersianDate date = DateConverter.civilToPersian(new CivilDate(calendar));
            return NumberFormatter.format(date.getDayOfMonth()) + " " + date.getMonthName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Luminance runs from 0 for black to 1 for white, so black counts as dark and white does not;
     * the 0.5 cutoff splits mid-grey.
     */
    public static boolean isDarkColor(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    /**
     * The listener is reached only through deleteStory, and only after the positive button is
     * pressed and a connection is confirmed; the negative button just cancels the dialog.
     */
    public static void showDeleteConfirm(final String storyId, final Activity activity, final StoryDeleteListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, ir.zendatia.papillon.papillonchef.R.style.AlertDialogCustom);
        builder.setTitle("حذف استوری");
        builder.setMessage("آیا مایلید این استوری به طور کامل حذف شود؟");
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (NetworkUtils.ensureConnected(activity))
                    deleteStory(storyId, activity, listener);
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Posts story_id to the delete endpoint on the thread pool, then reports on the main thread
     * through onPostExecute: onSuccess(message) for code 200, otherwise onFailure(message).
     * message stays null when the response has no "message" key.
     */
    public static void deleteStory(final String str, final Context context, final StoryDeleteListener listener) {
        new AsyncTask() {
            String message;
            // Starts true and is only ever cleared, so any non-200 code or exception, including a
            // missing "code" key, ends in onFailure.
            boolean success = true;

            protected String runInBackground(Void... voidArr) {
                try {
                    HashMap hashMap = new HashMap();
                    hashMap.put("story_id", str);
                    JSONObject postWithParams = HttpHelper.postWithParams("https://stories.example/v1/delete", hashMap, context);
                    if (postWithParams.getInt("code") != 200) {
                        success = false;
                    }
                    if (postWithParams.has("message")) {
                        message = postWithParams.getString("message");
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                    success = false;
                }
                return null;
            }

            // Listener exceptions are logged here rather than propagated to the framework.
            protected void notifyResult(String str) {
                super.onPostExecute(str);
                try {
                    if (success) {
                        listener.onSuccess(message);
                    } else {
                        listener.onFailure(message);
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }

            // The framework calls only these untyped overrides; they forward to runInBackground
            // and notifyResult, which nothing else invokes.
            @Override
            protected Object doInBackground(Object[] objArr) {
                return runInBackground((Void[]) objArr);
            }

            @Override
            protected void onPostExecute(Object o) {
                notifyResult((String) o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Deletes the ids one request at a time and stops at the first non-200 code or exception, so
     * ids before it stay deleted and later ones are never sent. For example, with three ids where
     * the second returns 400, two requests go out and onFailure is called.
     */
    public static void deleteStories(final Context context, final ArrayList stories, final BatchDeleteListener batchDeleteListener) {
        new AsyncTask() {
            String message;
            boolean success = true;

            protected String runInBackground(Void... voidArr) {
                int i = 0;
                try {
                    // An empty list sends nothing and reports onSuccess(null).
                    for (; i < stories.size(); i++) {
                        HashMap hashMap = new HashMap();
                        // Each element must be a String; otherwise the cast throws and the batch
                        // fails.
                        hashMap.put("story_id", (String) stories.get(i));
                        JSONObject postWithParams = HttpHelper.postWithParams("https://stories.example/v1/delete", hashMap, context);
                        if (postWithParams.getInt("code") != 200) {
                            success = false;
                        }
                        if (postWithParams.has("message")) {
                            // Overwritten by each response that carries a message, so the listener
                            // gets the last one received.
                            message = postWithParams.getString("message");
                        }
                        // stop at the first failed deletion
                        if (!success) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                    success = false;
                }
                return null;
            }

            protected void notifyResult(String str) {
                super.onPostExecute(str);
                try {
                    if (success) {
                        batchDeleteListener.onSuccess(message);
                    } else {
                        batchDeleteListener.onFailure(message);
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }

            @Override
            protected Object doInBackground(Object[] objArr) {
                return runInBackground((Void[]) objArr);
            }

            @Override
            protected void onPostExecute(Object o) {
                notifyResult((String) o);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Offline calls do nothing; otherwise a SyncStoryStats for this stat type is started.
     */
    public static void startStoryUpload(int type, Context context) {
        if (NetworkUtils.isOnline(context)) {
            new SyncStoryStats(context, type).start();
        }
    }

    /**
     * Maps the flag to stat type 5 or 3 and always requests an immediate upload.
     */
    public static void recordStatWithType(Context mContext, String key, String value, boolean isReadMore) {
        recordStat(mContext, isReadMore ? 5 : 3, key, value, true);
    }

    /**
     * Does nothing for a logged-out user. Otherwise it stores the stat with the current time in
     * StoriesDB on the thread pool. It then starts an upload once the pending count for this type
     * reaches PrefsProvider's per-type minimum, or at once when immediate is set. For example, a
     * minimum of 10 waits at a count of 9 and uploads at 10.
     */
    public static void recordStat(final Context mContext, final int type, final String key, final String value, final boolean immediate) {
        if (UserSession.isLoggedIn(mContext)) {
            new AsyncTask() {
                protected String runInBackground(Void... voidArr) {
                    try {
                        StoriesDB database = new StoriesDB(mContext);
                        database.create(type, key, value, Calendar.getInstance().getTimeInMillis());
                        int count = database.getStatsToSendCount(type);
                        database.close();
                        if (count >= PrefsProvider.getMinimumStatsToSend(mContext, type) || immediate) {
                            StoryUtils.startStoryUpload(type, mContext);
                        }
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                    return null;
                }

                @Override
                protected Object doInBackground(Object[] objArr) {
                    return runInBackground((Void[]) objArr);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
        }
    }

    /**
     * Flattens the cached "stickers" object into maps. Its values are arrays of sticker objects
     * grouped under arbitrary keys, and each map holds a string id, a string type, the first url,
     * and the whole urls array as JSON text. Stickers with a type above 5 are left out. With no
     * cache the result is empty.
     */
    public static ArrayList getStickers(Context context) {
        ArrayList arrayList = new ArrayList();
        try {
            String string = getStoryPrefs(context).getString("stickers", null);
            if (string != null) {
                JSONObject stickersJson = new JSONObject(string);
                // For an empty object, names() returns null and the resulting exception is logged.
                // A parse error at any point keeps only the stickers added before it.
                JSONArray names = stickersJson.names();
                for (int i = 0; i < names.length(); i++) {
                    JSONArray group = stickersJson.getJSONArray(names.getString(i));
                    for (int i2 = 0; i2 < group.length(); i2++) {
                        JSONObject item = group.getJSONObject(i2);
                        HashMap hashMap = new HashMap();
                        JSONArray urls = item.getJSONArray("urls");
                        hashMap.put("id", "" + item.getInt("id"));
                        hashMap.put("type", "" + item.getInt("type"));
                        // An empty urls array throws here, which stops processing of every
                        // remaining sticker.
                        hashMap.put("url", urls.getString(0));
                        hashMap.put("urls", item.getJSONArray("urls").toString());
                        // The type was stored as text, so it is parsed back to int for the filter.
                        if (Integer.parseInt((String) hashMap.get("type")) <= 5) {
                            arrayList.add(hashMap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
        return arrayList;
    }

    public static void fetchStickers(Context context) {
        // Type 3 selects the stickers endpoint and cache keys in fetchRemoteList.
        fetchRemoteList(context, 3);
    }

    public static void fetchColors(Context context) {
        // Type 1 selects the colors endpoint and cache keys in fetchRemoteList.
        fetchRemoteList(context, 1);
    }

    /**
     * Fetches a versioned list on the thread pool. The version number goes into "UI_Properties"
     * and the data into the "story" file. Types other than 1 and 3 reach getJson with a null url.
     * Any failure is logged and stores nothing.
     */
    private static void fetchRemoteList(final Context context, final int type) {
        new AsyncTask() {
            protected String runInBackground(Void... voidArr) {
                try {
                    String url;
                    String versionKey;
                    String dataKey;
                    switch (type) {
                        case 1:
                            url = "https://stories.example/v1/colors-list";
                            versionKey = "s_lcv";
                            dataKey = "colors";
                            break;
                        case 3:
                            url = "https://stories.example/v1/stickers-list";
                            versionKey = "s_lsv";
                            dataKey = "stickers";
                            break;
                        default:
                            url = null;
                            versionKey = null;
                            dataKey = null;
                            break;
                    }
                    JSONObject response = HttpHelper.getJson(url, null, context);
                    // A non-200 response leaves both the data and the stored version untouched.
                    if (response.getInt("code") == 200) {
                        int version = response.getInt("version");
                        SharedPreferences sharedPreferences = context.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
                        // only store the list when the server has a newer version
                        if (version > sharedPreferences.getInt(versionKey, 0)) {
                            // Colors arrive as a JSON array and stickers as an object keyed by
                            // group, matching what getColorPalette and getStickers parse.
                            if (type == 1) {
                                getStoryPrefs(context).edit().putString(dataKey, response.getJSONArray(dataKey).toString()).apply();
                                sharedPreferences.edit().putInt(versionKey, version).apply();
                            } else {
                                getStoryPrefs(context).edit().putString(dataKey, response.getJSONObject(dataKey).toString()).apply();
                                sharedPreferences.edit().putInt(versionKey, version).apply();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                return null;
            }

            @Override
            protected Object doInBackground(Object[] objArr) {
                return runInBackground((Void[]) objArr);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Turns each cached hex string into an ARGB int by prefixing '#', e.g. "FF5722" becomes
     * 0xFFFF5722. If reading the cache or parsing any single entry fails, the whole list is
     * discarded and the 21 bundled colors are used.
     */
    public static ArrayList getColorPalette(Context context) {
        try {
            ArrayList arrayList = new ArrayList();
            try {
                SharedPreferences prefs = getStoryPrefs(context);
                JSONArray colors = new JSONArray(prefs.getString("colors", null));
                for (int i = 0; i < colors.length(); i++) {
                    arrayList.add(Integer.valueOf(Color.parseColor("#" + colors.get(i))));
                }
            } catch (Exception e) {
                Logger.recordException(e);
                arrayList = null;
            }
            // fall back to the bundled palette
            if (arrayList == null) {
                arrayList = new ArrayList();
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_1)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_2)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_3)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_4)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_5)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_6)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_7)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_8)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_9)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_10)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_11)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_12)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_13)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_14)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_15)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_16)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_17)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_18)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_19)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_20)));
                arrayList.add(Integer.valueOf(ContextCompat.getColor(context, ir.zendatia.papillon.papillonchef.R.color.color_picker_21)));
            }
            return arrayList;
        } catch (Exception e3) {
            Logger.recordException(e3);
            return new ArrayList();
        }
    }

    /**
     * Produces i characters drawn from the 63-character alphabet; nextInt(63) yields 0 to 62,
     * which covers every index including '_'. i of 0 gives an empty string, and a negative i
     * throws from the StringBuilder constructor.
     */
    public static String generateRandomId(int i) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(i);
        for (int i2 = 0; i2 < i; i2++) {
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_".charAt(random.nextInt(63)));
        }
        return sb.toString();
    }

    /**
     * Converts Unix seconds into an age using the largest fitting unit. Under a day it uses hours,
     * then minutes, then seconds. Days 1 to 7 are shown as days, days 8 to 29 as whole weeks, and
     * 30 days or more as a Persian date with a two-digit year. Non-numeric input comes back
     * unchanged.
     */
    public static String formatRelativeTime(String str) {
        long parseLong;
        try {
            parseLong = Long.parseLong(str);
        } catch (Exception e2) {
            return str;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(parseLong * 1000);
        long timeInMillis = Calendar.getInstance().getTimeInMillis() - instance.getTimeInMillis();
        // Integer division truncates toward zero, so a time up to a day in the future still gives
        // 0 days; the negative checks below then return null. The exception is less than one
        // second ahead, which reads as zero seconds.
        int days = (int) (timeInMillis / 86400000L);
        if (days < 0) {
            return null;
        }
        if (days < 1) {
            int hours = (int) ((timeInMillis / 3600000L) % 24);
            if (hours < 0) {
                return null;
            }
            if (hours < 1) {
                int minutes = (int) ((timeInMillis / 60000L) % 60);
                if (minutes < 0) {
                    return null;
                }
                if (minutes == 0) {
                    int seconds = (int) ((timeInMillis / 1000L) % 60);
                    if (seconds < 0) {
                        return null;
                    }
                    return NumberFormatter.format(seconds) + "ثانیه";
                }
                return NumberFormatter.format(minutes) + "دقیقه";
            }
            return NumberFormatter.format(hours) + "ساعت";
        } else if (days < 8) {
            return NumberFormatter.format(days) + "روز";
        } else {
            // Whole weeks by truncation, e.g. 8 days gives 1 and 20 days gives 2.
            if (days < 30) {
                return NumberFormatter.format(days / 7) + "هفته";
            }
            try {
                PersianDate date = DateConverter.civilToPersian(new CivilDate(instance));
                // Keeps the last two digits of the year; a year ending in 05 gives 5, which then
                // gets one leading zero character so it shows as two digits.
                int shortYear = date.getYear() % 100;
                String yearText = NumberFormatter.format(shortYear);
                if (shortYear < 10) {
                    yearText = "۰" + yearText;
                }
                return NumberFormatter.format(date.getDayOfMonth()) + " " + date.getMonthName() + " " + yearText;
            } catch (Exception e) {
                Logger.recordException(e);
                return null;
            }
        }
    }

    /**
     * Not single: g gives 5, else e gives 3, else 2. Single: g with e gives 3, g alone gives 2,
     * and no g gives 4.
     */
    public static int getStoryViewType(StoryFeedUser showingUser, boolean isSingle) {
        if (!isSingle) {
            if (showingUser.g) {
                return 5;
            }
            if (showingUser.e) {
                return 3;
            }
            return 2;
        } else if (showingUser.g) {
            if (showingUser.e) {
                return 3;
            }
            return 2;
        } else {
            return 4;
        }
    }


    /**
     * Appends stories in order; on the first failure it logs and returns false, but stories parsed
     * before it stay in the list.
     */
    public static boolean addStoriesFromJson(JSONArray storiesJson, ArrayList arrayList, int[] deviceScreenSize) {
        try {
            for (int i = 0; i < storiesJson.length(); i++) {
                arrayList.add(parseStory(storiesJson.getJSONObject(i), deviceScreenSize));
            }
            return true;
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }
    }

    /**
     * Keys id, user_id, duration, unseen, pic.url and screen width and height are required and
     * throw JSONException when missing; every other block is read only when present.
     * deviceScreenSize must hold the width at index 0 and the height at index 1.
     */
    public static UserStory parseStory(JSONObject json, int[] deviceScreenSize) throws JSONException {
        UserStory story = new UserStory();
        story.a = json.getString("id");
        story.f = json.getString("user_id");
        story.g = json.getInt("duration");
        story.h = json.getBoolean("unseen");
        story.b = json.getJSONObject("pic").getString("url");
        JSONObject screen = json.getJSONObject("screen");
        story.i = screen.getInt("width");
        story.j = screen.getInt("height");
        if (json.has("clickables")) {
            JSONArray clickables = json.getJSONArray("clickables");
            story.l = new StoryClickArea[clickables.length()];
            for (int i = 0; i < clickables.length(); i++) {
                story.l[i] = parseClickable(story.i, story.j, clickables.getJSONObject(i), deviceScreenSize);
            }
        }
        if (json.has("created_at")) {
            story.d = json.getInt("created_at");
            // created_at is kept both as the raw int and as relative text built from its string
            // form.
            story.c = formatRelativeTime(json.getString("created_at"));
        }
        if (json.has("viewers")) {
            // A malformed viewers block is logged and skipped so the rest of the story still
            // parses; a partly filled viewers object may remain.
            try {
                JSONObject viewersJson = json.getJSONObject("viewers");
                story.m = new StoryViewers();
                story.m.a = viewersJson.getInt("count");
                // Viewer pictures are read only when the count is positive.
                if (story.m.a > 0 && viewersJson.has("users")) {
                    JSONArray users = viewersJson.getJSONArray("users");
                    story.m.b = new String[users.length()];
                    for (int i2 = 0; i2 < users.length(); i2++) {
                        story.m.b[i2] = users.getJSONObject(i2).getString("pic_url");
                    }
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
        if (json.has("see_more")) {
            JSONObject seeMoreJson = json.getJSONObject("see_more");
            story.n = new SerializedRecord();
            if (seeMoreJson.has("text")) {
                story.n.name = seeMoreJson.getString("text");
            }
            // type defaults to 1. Type 1 reads url and type 2 stores the oc object as JSON text;
            // any other type keeps only the text.
            if (seeMoreJson.has("type")) {
                story.n.code = seeMoreJson.getInt("type");
            } else {
                story.n.code = 1;
            }
            switch (story.n.code) {
                case 1:
                    if (seeMoreJson.has("url")) {
                        story.n.description = seeMoreJson.getString("url");
                        break;
                    }
                    break;
                case 2:
                    if (seeMoreJson.has("oc")) {
                        story.n.url = seeMoreJson.getJSONObject("oc").toString();
                        break;
                    }
                    break;
            }
        }
        if (json.has("show_more")) {
            // Only the value 1 counts as true.
            story.k = json.getInt("show_more") == 1 ? true : false;
        }
        if (json.has("rt")) {
            story.o = json.getString("rt");
            // af is read only when rt is present.
            if (json.has("af")) {
                story.p = json.getInt("af");
            }
        }
        return story;
    }

    /**
     * Only "type" is required at the top level. Nested user, recipe and place objects require
     * their listed fields, except the optional place pic. The top-level pic is read only alongside
     * oc.
     */
    private static StoryClickArea parseClickable(int storyWidth, int storyHeight, JSONObject clickableJsonObject, int[] deviceScreenSize) throws JSONException {
        StoryClickArea clickableArea = new StoryClickArea();
        clickableArea.a = clickableJsonObject.getInt("type");
        if (clickableJsonObject.has("text")) {
            clickableArea.b = clickableJsonObject.getString("text");
        }
        if (clickableJsonObject.has("points")) {
            // Corner points are converted from the story's own width and height to the device
            // screen.
            clickableArea.c = mapPointsToScreen(clickableJsonObject.getJSONArray("points"), storyWidth, storyHeight, deviceScreenSize[0], deviceScreenSize[1]);
        }
        if (clickableJsonObject.has("user")) {
            JSONObject user = clickableJsonObject.getJSONObject("user");
            StoryLinkedUser storyUser = new StoryLinkedUser();
            storyUser.b = user.getString("name");
            storyUser.c = user.getString("pic_url");
            storyUser.a = user.getString("hid");
            clickableArea.d = storyUser;
        }
        if (clickableJsonObject.has("recipe")) {
            JSONObject recipeJsonObject = clickableJsonObject.getJSONObject("recipe");
            RecipeLink recipeLink = new RecipeLink();
            recipeLink.name = recipeJsonObject.getString("name");
            recipeLink.imgThumb = recipeJsonObject.getString("img_thumb");
            recipeLink.hid = recipeJsonObject.getString("hid");
            clickableArea.e = recipeLink;
        }
        if (clickableJsonObject.has("place")) {
            JSONObject placeLinkJsonObject = clickableJsonObject.getJSONObject("place");
            StoryPlace placeLink = new StoryPlace();
            placeLink.a = placeLinkJsonObject.getString("title");
            placeLink.b = placeLinkJsonObject.getString("url");
            if (placeLinkJsonObject.has("pic")) {
                placeLink.c = placeLinkJsonObject.getString("pic");
            }
            clickableArea.f = placeLink;
        }
        if (clickableJsonObject.has("url")) {
            clickableArea.g = clickableJsonObject.getString("url");
        }
        if (clickableJsonObject.has("oc")) {
            clickableArea.h = clickableJsonObject.getJSONObject("oc").toString();
            if (clickableJsonObject.has("pic")) {
                clickableArea.i = clickableJsonObject.getString("pic");
            }
        }
        return clickableArea;
    }

    /**
     * Centre-crop mapping: each point is shifted so the story centre is the origin, scaled by the
     * larger axis ratio so the story covers the screen, then shifted to the screen centre. For
     * example, a 1080x1920 story on a 540x1200 screen has ratios 0.5 and 0.625, so the scale is
     * 0.625. (540,960) lands at (270,600), and (0,0) becomes (-540,-960), then (-337.5,-600), then
     * (-67.5,0).
     */
    private static int[] mapPointsToScreen(JSONArray jsonPoints, int originalWidth, int originalHeight, int targetWidth, int targetHeight) {
        float targetHeightF = (float) targetHeight;
        float targetWidthF = (float) targetWidth;
        // Float division, so a zero story width or height gives an infinite scale rather than an
        // exception.
        float scaleX = targetWidthF / ((float) originalWidth);
        float scaleY = targetHeightF / ((float) originalHeight);
        try {
            float scale = Math.max(scaleX, scaleY);
            // a clickable area is always given as four corner points
            if (jsonPoints.length() != 4) {
                return null;
            }
            // Eight floats laid out as x0,y0 through x3,y3, each read from a two-int point array.
            float[] points = new float[(jsonPoints.length() * 2)];
            for (int i = 0; i < points.length; i += 2) {
                JSONArray point = jsonPoints.getJSONArray(i / 2);
                points[i] = (float) point.getInt(0);
                points[i + 1] = (float) point.getInt(1);
            }
            Matrix matrix = new Matrix();
            matrix.preTranslate(-((float) originalWidth) / 2.0f, -((float) originalHeight) / 2.0f);
            matrix.postScale(scale, scale, 0.0f, 0.0f);
            matrix.postTranslate(targetWidthF / 2.0f, targetHeightF / 2.0f);
            matrix.mapPoints(points);
            // Casting truncates toward zero, so -67.5 becomes -67; points off the screen edge keep
            // their negative or oversized values.
            return new int[]{(int) points[0], (int) points[1], (int) points[2], (int) points[3], (int) points[4], (int) points[5], (int) points[6], (int) points[7]};
        } catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
    }

    /**
     * Flattens every row of EmojiData.dataColored into one list in row order; any failure is
     * logged and an empty list is returned.
     */
    public static ArrayList getAllStaticItems() {
        try {
            ArrayList arrayList = new ArrayList();
            for (String[] items : EmojiData.dataColored) {
                arrayList.addAll(Arrays.asList(items));
            }
            return arrayList;
        } catch (Exception e) {
            Logger.recordException(e);
            return new ArrayList();
        }
    }
}
