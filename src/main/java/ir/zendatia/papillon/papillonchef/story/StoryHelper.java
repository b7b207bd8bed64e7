/*
 * Static helpers for the story feature, all working through SharedPreferences, background
 * AsyncTasks and StoriesDB. The color and sticker lists are fetched from the server and stored
 * only when the server reports a newer version. getSavedColors and getSavedStickers later parse
 * them back, with bundled colors as the fallback. Deletion shows a confirm dialog, posts the
 * request off the main thread and reports to a StoryMoreListener. Stats are queued in StoriesDB
 * and flushed by SyncStoryStats once enough of a type pile up or a sync is forced. The remaining
 * helpers format relative times, judge color darkness, build random strings and map feed flags to
 * image state codes.
 */
package ir.zendatia.papillon.papillonchef.story;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.Logger;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import ir.zendatia.papillon.papillonchef.NetUtil;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.story.create.EmojiData;
import ir.zendatia.papillon.papillonchef.story.view.StoriesDB;
import ir.zendatia.papillon.papillonchef.story.view.StoryMoreListener;
import ir.zendatia.papillon.papillonchef.story.view.SyncStoryStats;
import ir.zendatia.papillon.papillonchef.util.calendar.CivilDate;
import ir.zendatia.papillon.papillonchef.util.calendar.DateConverter;
import ir.zendatia.papillon.papillonchef.util.calendar.PersianDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryHelper {
    ////////////////////////////////////////////////////////////////
    //  Methods for Content download
    ////////////////////////////////////////////////////////////////
    public static void getLatestStickers(Context context) {
        // Type 3 selects the sticker endpoint and keys in fetchRemoteList; type 1 selects colors.
        fetchRemoteList(context, 3);
    }

    public static void getLatestColors(Context context) {
        fetchRemoteList(context, 1);
    }

    /**
     * Runs entirely in the background and gives no callback. The user hid and token are sent, and
     * on code 200 the payload is stored only when its version is newer. Errors are logged and
     * swallowed, so the caller learns nothing and the stored data stays as it was.
     */
    private static void fetchRemoteList(final Context context, final int type) {
        AsyncTask<Void, Void, String> initTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    String URL = null;
                    String version_key = null;
                    String data_key = null;
                    String store_key = null;
                    switch (type) {
                        case 1: //colors
                            URL = "https://story.app.example/v1/colors-list";
                            version_key = "s_lcv";
                            data_key = "colors";
                            store_key = "colors";
                            break;
                        case 3://stickers
                            URL = "https://story.app.example/v1/stickers-list";
                            version_key = "s_lsv";
                            data_key = "stickers";
                            store_key = "stickers";
                            break;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("user_hid", UserFunction.getUserHID(context));
                    map.put("user_token", UserFunction.getUserToken(context));

                    JSONObject result = StoryNet.get(URL, map, true, context);
                    int code = result.getInt("code");
                    if (code == 200) {
                        JSONObject data = result.getJSONObject("result");
                        int latest_version = data.getInt("version");
                        SharedPreferences prefs = context.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
                        // A missing stored version counts as 0. With version 4 stored, a server
                        // version of 5 updates the data while 4 leaves it alone. The version is
                        // written after the data, so a parse failure leaves it unchanged and the
                        // next call tries again.
                        if (latest_version > prefs.getInt(version_key, 0)) {
                            if (type == 1) {//color
                                // Colors arrive as a JSON array, while stickers arrive as a JSON
                                // object keyed by group; getSavedColors and getSavedStickers
                                // expect these shapes.
                                JSONArray colors = data.getJSONArray(data_key);
                                storyPrefs(context).edit().putString(store_key, colors.toString()).apply();
                                prefs.edit().putInt(version_key, latest_version).apply();
                            } else { //stickers
                                JSONObject stickers = data.getJSONObject(data_key);
                                storyPrefs(context).edit().putString(store_key, stickers.toString()).apply();
                                prefs.edit().putInt(version_key, latest_version).apply();
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.recordException(ex);
                }
                return null;
            }
        };
        // The thread-pool executor lets this run alongside other AsyncTasks instead of queueing
        // behind them on the serial default.
        initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
    }

    /**
     * The "story" file holds the downloaded lists. Their versions live in "UI_Properties" and
     * cached story data in "story_cache".
     */
    private static SharedPreferences storyPrefs(Context context) {
        return context.getSharedPreferences("story", Context.MODE_PRIVATE);
    }

    public static SharedPreferences storyCachePref(Context context) {
        return context.getSharedPreferences("story_cache", Context.MODE_PRIVATE);
    }

    public static String getStringStoryCacheSharedPreferencesWithKey(Context context, String key) {
        // Returns null when the key is absent.
        return storyCachePref(context).getString(key, null);
    }

    public static void putStringStoryCacheSharedPreferencesWithKey(Context context, String key, String value) {
        storyCachePref(context).edit().putString(key, value).apply();
    }

    public static void putLongStoryCacheSharedPreferencesWithKey(Context context, String key, Long value) {
        storyCachePref(context).edit().putLong(key, value).apply();
    }

    /**
     * Flattens every group into one list. Each sticker becomes a map with id and type as strings,
     * its first URL under "url" and the whole urls array as JSON text. Nothing stored yields an
     * empty list. A parse error partway through stops the loop but keeps the stickers already
     * added.
     */
    public static ArrayList<HashMap<String, String>> getSavedStickers(Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            SharedPreferences prefs = storyPrefs(context);
            String allStickers = prefs.getString("stickers", null);
            if (allStickers != null) {
                JSONObject stickers = new JSONObject(allStickers);
                JSONArray keys = stickers.names();
                for (int i = 0; i < keys.length(); i++) {
                    JSONArray tmp_stickers = stickers.getJSONArray(keys.getString(i));
                    for (int i1 = 0; i1 < tmp_stickers.length(); i1++) {
                        JSONObject sticker = tmp_stickers.getJSONObject(i1);
                        HashMap<String, String> map = new HashMap<>();
                        JSONArray urls = sticker.getJSONArray("urls");
                        map.put("id", sticker.getInt("id") + "");
                        map.put("type", sticker.getInt("type") + "");
                        map.put("url", urls.getString(0));
                        map.put("urls", sticker.getJSONArray("urls").toString());
                        // only sticker types up to 5 are listed
                        if (!(Integer.parseInt(map.get("type")) > 5)) {
                            list.add(map);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
        return list;
    }

    public static ArrayList<Integer> getSavedColors(Context context) {
        try {
            ArrayList<Integer> colors = null;
            try {
                SharedPreferences prefs = storyPrefs(context);
                // Entries are hex without '#', so "FF8800" becomes parseColor("#FF8800"). Any
                // exception while reading or parsing is logged and drops to the bundled colors
                // below.
                JSONArray all_colors = new JSONArray(prefs.getString("colors", null));
                colors = new ArrayList<>();
                for (int i = 0; i < all_colors.length(); i++) {
                    colors.add(Color.parseColor("#" + all_colors.get(i)));
                }
            } catch (Exception ex) {
                Logger.recordException(ex);
                // Clearing the list discards colors parsed before the failure, so stored and
                // bundled colors are never mixed.
                colors = null;
            }
            if (colors == null) {
                colors = new ArrayList<>();
                //<editor-fold desc="Add colors 1-21">
                colors.add(ContextCompat.getColor(context, R.color.color_picker_1));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_2));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_3));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_4));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_5));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_6));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_7));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_8));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_9));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_10));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_11));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_12));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_13));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_14));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_15));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_16));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_17));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_18));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_19));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_20));
                colors.add(ContextCompat.getColor(context, R.color.color_picker_21));
                //</editor-fold>
            }
            return colors;
        } catch (Exception ex) {
            // An empty list is returned only if building the fallback itself throws.
            Logger.recordException(ex);
            return new ArrayList<>();
        }
    }

    /**
     * Joins all rows of EmojiData.dataColored into one list, keeping their order.
     */
    public static ArrayList<String> getEmojis() {
        try {
            ArrayList<String> list;
            {
                list = new ArrayList<>();
                for (String[] anEmojiList : EmojiData.dataColored) {
                    list.addAll(Arrays.asList(anEmojiList));
                }
            }
            return list;
        } catch (Exception ex) {
            Logger.recordException(ex);
            return new ArrayList<>();
        }
    }

    ////////////////////////////////////////////////////////////////
    //  Methods for UI - UX
    ////////////////////////////////////////////////////////////////
    public static String translateDateTime(String raw) {
        long rawTime;
        try {
            rawTime = Long.parseLong(raw);
        } catch (Exception ex) {
            return raw;
        }
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(rawTime * 1000L);
        long diffInMillis = Calendar.getInstance().getTimeInMillis() - date.getTimeInMillis();

        // Each unit is the truncated remainder of the one above. A difference of 90 minutes gives
        // 0 days and 1 hour. A difference of 45 seconds gives 0 hours and 0 minutes, so seconds =
        // 45 is shown.
        int actualDays = (int) (diffInMillis / (1000 * 60 * 60 * 24));
        if (actualDays < 0) return null;
        if (actualDays < 1) {
            int actualHours = (int) (diffInMillis / (1000 * 60 * 60) % 24);
            if (actualHours < 0) return null;
            if (actualHours < 1) {
                int actualMinutes = (int) (diffInMillis / (1000 * 60) % 60);
                if (actualMinutes < 0) return null;
                if (actualMinutes == 0) {
                    int actualSeconds = (int) (diffInMillis / 1000 % 60);
                    if (actualSeconds < 0) return null;
                    return NumberFormatter.format(actualSeconds) + "ثانیه";
                }
                return NumberFormatter.format(actualMinutes) + "دقیقه";
            }
            return NumberFormatter.format(actualHours) + "ساعت";
        } else {
            if (actualDays < 8) {
                return NumberFormatter.format(actualDays) + "روز";
            }
            // Days 8 to 29 are shown as whole weeks by integer division: 8 gives 1 and 20 gives 2.
            if (actualDays < 30) {
                return NumberFormatter.format(actualDays / 7) + "هفته";
            }

            // The date gives the day of month, the month name and the year modulo 100 without zero
            // padding. A conversion failure returns null.
            try {
                CivilDate civilDate = new CivilDate(date);
                PersianDate persianDate = DateConverter.civilToPersian(civilDate);
                return NumberFormatter.format(persianDate.getDayOfMonth()) + " " + persianDate.getMonthName() + " " +
                        NumberFormatter.format(persianDate.getYear() % 100);
            } catch (Exception ex) {
                Logger.recordException(ex);
                return null;
            }
        }
    }

    public static boolean isDark(int color) {
        // Black has luminance 0 and counts as dark; white has 1 and does not.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    ////////////////////////////////////////////////////////////////
    //  Methods for system
    ////////////////////////////////////////////////////////////////

    public static String generateRandomString(int maxLength) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(maxLength);
        String characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_";
        for (int i = 0; i < maxLength; i++) {
            builder.append(characters.charAt(random.nextInt(characters.length())));
        }
        return builder.toString();
    }

    /**
     * "Yes" deletes only when NetUtil.isConnected_ShowToast returns true; "No" just cancels the
     * dialog.
     */
    public static void deleteStory_AlertDialog(final String storyHID, final Activity activity, final StoryMoreListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("حذف استوری");
        builder.setMessage("آیا مایلید این استوری به طور کامل حذف شود؟");
        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetUtil.isConnected_ShowToast(activity))
                    deleteStory(storyHID, activity, listener);
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Success stays true only when the call returns without an exception and with code 200. The
     * server message is passed on if present, otherwise null. onPostExecute then calls onDelete or
     * onFailedToDelete on the main thread and logs any exception from the listener.
     */
    private static void deleteStory(final String storyHID, final Context context, final StoryMoreListener listener) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            boolean success = true;
            String message;

            @Override
            protected String doInBackground(Void... voids) {
                try {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("user_hid", UserFunction.getUserHID(context));
                    map.put("user_token", UserFunction.getUserToken(context));
                    map.put("story_id", storyHID);

                    JSONObject obj = StoryNet.post("https://story.app.example/v1/delete", map, context);
                    int code = obj.getInt("code");
                    if (code != 200)
                        success = false;
                    if (obj.has("message"))
                        message = obj.getString("message");
                } catch (Exception ex) {
                    Logger.recordException(ex);
                    success = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    if (success)
                        listener.onDelete(message);
                    else
                        listener.onFailedToDelete(message);
                } catch (Exception ex) {
                    Logger.recordException(ex);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
    }

    ////////////////////////////////////////////////////////////////
    // Stats
    ////////////////////////////////////////////////////////////////
    public static void createStoryStat(final Context context,
                                       final int type,
                                       final String relId,
                                       final String payload,
                                       final boolean syncNow) {
        // Users who are not logged in record nothing.
        if (UserFunction.isUserLoggedIn(context)) {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        StoriesDB db = new StoriesDB(context);
                        // The row stores type, related id, payload and the current time in
                        // milliseconds. The database is closed before syncing so the sync can open
                        // its own connection.
                        db.create(type,
                                relId,
                                payload,
                                Calendar.getInstance().getTimeInMillis());
                        int countOfStats = db.getStatsToSendCount(type);
                        db.close();
                        // The count is of pending stats of this type only. With a threshold of 10,
                        // the tenth stat triggers a sync while nine leave the rows queued; syncNow
                        // skips the check.
                        if (countOfStats >= PrefsProvider.getMinimumStatsToSend(context, type) || syncNow)
                            StoryHelper.syncStats(type, context);
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                    return null;
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null);
        }
    }

    public static void syncStats(final int type, final Context context) {
        // When offline nothing starts and the rows wait in StoriesDB for a later call.
        if (NetUtil.isConnected(context)) {
            new SyncStoryStats(context, type).start();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Reporting
    ////////////////////////////////////////////////////////////////
    public static void reportStory(Context context, String payload, String storyID, boolean userStory) {
        // Reports on the user's own story use stat type 5 and other reports type 3. Both sync at
        // once.
        createStoryStat(context, userStory ? 5 : 3, payload, storyID, true);
    }

    ////////////////////////////////////////////////////////////////
    // Circular Feed
    ////////////////////////////////////////////////////////////////
    public static int getCircularFeedImageState(HashMap<String, String> map, boolean isItYou) {
        if (!isItYou) {
            boolean hasStory;
            try {
                hasStory = Boolean.parseBoolean(map.get("has_stories"));
            } catch (Exception ex) {
                Logger.logSilently(ex);
                hasStory = false;
            }
            if (hasStory) {
                return 5;
            }
            boolean unseen;
            try {
                unseen = Boolean.parseBoolean(map.get("unseen"));
            } catch (Exception ex) {
                Logger.logSilently(ex);
                unseen = false;
            }
            if (unseen) {
                return 3;
            } else {
                return 2;
            }
        }
        boolean hasStory;
        try {
            hasStory = Boolean.parseBoolean(map.get("has_stories"));
        } catch (Exception ex) {
            Logger.logSilently(ex);
            hasStory = false;
        }
        if (hasStory) {
            boolean unseen;
            try {
                unseen = Boolean.parseBoolean(map.get("unseen"));
            } catch (Exception ex) {
                Logger.logSilently(ex);
                unseen = false;
            }
            if (unseen) {
                return 3;
            }
            return 2;
        } else {
            return 4;
        }
    }
}
