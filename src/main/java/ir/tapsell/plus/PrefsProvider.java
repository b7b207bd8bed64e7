package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference files and the settings kept in them.
 */
public class PrefsProvider {

    /**
     * Settings, server config and the update counters.
     */
    public static SharedPreferences getSharedPreferences_UI_Properties(Context context) {
        return context.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
    }

    /**
     * Tab lists as last fetched, keyed by page type.
     */
    public static SharedPreferences getCachePreferences(Context context) {
        return context.getSharedPreferences("tabsCache", Context.MODE_PRIVATE);
    }

    /**
     * Comment like counters by comment id, and "ids_tosend", the ids not yet synced.
     */
    public static SharedPreferences getLikePrefs(Context context) {
        return context.getSharedPreferences("cmPlPref", Context.MODE_PRIVATE);
    }

    /**
     * The comment like counters as last synced.
     */
    public static SharedPreferences getLikeStatusPrefs(Context context) {
        return context.getSharedPreferences("cmPlStatusPref", Context.MODE_PRIVATE);
    }

    /**
     * Like counts of recipes by recipe id.
     */
    public static SharedPreferences getSharedPreferences_likenum_recipes(Context context) {
        return context.getSharedPreferences("favNumPref", Context.MODE_PRIVATE);
    }

    /**
     * Average stars of recipes by recipe id.
     */
    public static SharedPreferences getStarPrefs(Context context) {
        return context.getSharedPreferences("starPref", Context.MODE_PRIVATE);
    }

    /**
     * Day of year each recipe's stars were last fetched.
     */
    public static SharedPreferences getSharedPreferences_starfav(Context context) {
        return context.getSharedPreferences("starfav", Context.MODE_PRIVATE);
    }

    /**
     * One-time flags: true until their step has run.
     */
    public static SharedPreferences getFirstTimePrefs(Context context) {
        return context.getSharedPreferences("firstTime", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences_Reports_Users(Context context) {
        return context.getSharedPreferences("reportUser", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences_Reports_Comments(Context context) {
        return context.getSharedPreferences("reportComment", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences_Reports_Pictures(Context context) {
        return context.getSharedPreferences("reportOtpic", Context.MODE_PRIVATE);
    }

    /**
     * 1 saves nothing, 2 saves editors' choices, 3 saves every recipe opened.
     */
    public static int getAutomaticSaveRecipeSetting(Context context) {
        return getSharedPreferences_UI_Properties(context).getInt("automaticSaveRecipeSetting", 1);
    }

    /**
     * 0 until the user is asked, then 1 (save liked recipes) or 2 (don't).
     */
    public static int getOnLikeSaveRecipeSetting(Context context) {
        return getSharedPreferences_UI_Properties(context).getInt("onLikeSaveRecipeSetting", 0);
    }

    public static void setOnLikeSaveRecipeSetting(Context context, int value) {
        getSharedPreferences_UI_Properties(context).edit().putInt("onLikeSaveRecipeSetting", value).apply();
    }

    public static boolean isStoryRtl(Context context) {
        return getSharedPreferences_UI_Properties(context).getBoolean("story_rtl", true);
    }

    /**
     * A recipe the user deleted is not saved again automatically.
     */
    public static boolean isRecipeDeletedByUser(Context context, String recipeHid) {
        return context.getSharedPreferences("deletedRecipes", Context.MODE_PRIVATE).getBoolean(recipeHid, false);
    }

    public static void setRecipeDeletedByUser(Context context, String recipeHid) {
        context.getSharedPreferences("deletedRecipes", Context.MODE_PRIVATE).edit().putBoolean(recipeHid, true).apply();
    }

    /**
     * Pending story stats of a type are sent once this many are stored.
     */
    public static int getMinimumStatsToSend(Context context, int type) {
        return getSharedPreferences_UI_Properties(context).getInt("sp_min_views_to_send_" + type, 10);
    }

    /**
     * Duration in seconds, size in kilobytes.
     */
    public static void setVideoMaximumDurationAndSize(Context context, int duration, int size) {
        getSharedPreferences_UI_Properties(context).edit()
                .putInt("video_max_duration", duration)
                .putInt("video_max_size", size)
                .apply();
    }

    public static int getMaxVideoDuration(Context context) {
        return getSharedPreferences_UI_Properties(context).getInt("video_max_duration", 60);
    }

    public static int getMaxVideoSize(Context context) {
        return getSharedPreferences_UI_Properties(context).getInt("video_max_size", 20480);
    }

    /**
     * The app build and Android SDK the saved FCM token was registered with.
     */
    public static int getSavedTokenAppVersion(Context context) {
        return getSharedPreferences_UI_Properties(context).getInt("fcm_appVersion", -1);
    }

    public static int getSavedTokenSdkVersion(Context context) {
        return getSharedPreferences_UI_Properties(context).getInt("fcm_sdkVersion", -1);
    }

    public static void saveToken(Context context, String token, int appVersion, int sdkVersion) {
        getSharedPreferences_UI_Properties(context).edit()
                .putString("fcm_savedRegistrationId", token)
                .putInt("fcm_appVersion", appVersion)
                .putInt("fcm_sdkVersion", sdkVersion)
                .apply();
    }
}
