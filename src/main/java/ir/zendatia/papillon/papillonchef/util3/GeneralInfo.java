/*
 * Runs a one-time background sync. It posts device and user details to a remote endpoint and
 * copies fields from the reply into local storage. GeneralInfo is an AsyncTask whose
 * doInBackground builds the request and calls JSONParser.post. Only when the reply's "success" is
 * 1 does it walk the reply in a fixed order: cache reset, update notice, then the nested "info"
 * object's limits, story settings, upload sizes, ad states and ad unit ids. Most settings go to
 * the "UI_Properties" preferences file, ad settings to "adMngr" and one value to "utils". Each
 * group sits in its own try block, so a bad field usually loses only that group, while a failure
 * outside those blocks ends the sync early.
 */
package ir.zendatia.papillon.papillonchef.util3;

import ir.tapsell.plus.PrefsProvider;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.LocalDatabase;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.quabemex.papad.PapadSDK;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.Market;
import ir.zendatia.papillon.papillonchef.UserFunction;
import ir.zendatia.papillon.papillonchef.story.StoryHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A task with no progress or result use. The String result is always null and nothing here
 * overrides onPostExecute, so callers see the sync only through the preferences it writes.
 * Arguments passed to execute are ignored.
 */
public class GeneralInfo extends AsyncTask<String, String, String> {

    /**
     * Used on the background thread for every preference, database and helper call in
     * doInBackground, so it must stay usable until the task ends.
     */
    private Context context;

    /**
     * Only stores the context; no work happens until the task is executed.
     */
    public GeneralInfo(Context context) {
        this.context = context;
    }

    /**
     * Runs off the main thread. One outer try wraps all of it, so any exception that no inner
     * block catches (network failure, missing "success", missing "info") is logged and the method
     * still returns null. Preference writes already applied before that point are kept.
     */
    @Override
    protected String doInBackground(String... args) {
        // get JSON data from URL
        try {
            // Turned into text with + "" because the params map holds only strings; for example,
            // 30 becomes "30".
            String sdkVersion = Build.VERSION.SDK_INT + "";
            String androidVersion = Build.VERSION.RELEASE;
            String marketCode = Market.MARKET_NUM + "";
            // Joins manufacturer and model with " , " between them, giving a value such as "Maker
            // , Model".
            String phoneModel = Build.MANUFACTURER + " , " + Build.MODEL;
            // The purchase check is sent as "1" or "0", since the map holds only strings.
            String isPurchased = (Helper.isPurchased(context) ? 1 : 0) + "";
            String vipState = UserFunction.getUser_IsVip(context);
            String userHID = UserFunction.getUserHID(context);

            // These keys are the field names in the request body, so renaming one changes what the
            // server receives.
            HashMap<String, String> params = new HashMap<>();
            // Sent as a fixed literal, independent of the device values read above.
            params.put("vcode", "331");
            params.put("sdk_version", sdkVersion);
            params.put("android_version", androidVersion);
            params.put("market", marketCode);
            params.put("phone_model", phoneModel);
            params.put("is_purchased", isPurchased);
            params.put("is_vip", vipState);
            params.put("user_hid", userHID);

            // The request always goes to this fixed endpoint.
            String generalInfoURL = "https://api.chef-app.example/310/op/general-info";


            // A blocking call; everything below depends on the returned object. If it is missing
            // or lacks "success", the getInt below throws and the outer catch ends the task with
            // nothing written.
            JSONObject jsonObject = JSONParser.post(generalInfoURL, params, context);


            // Any value other than 1 skips all processing: no cache reset and no preference
            // changes.
            int success = jsonObject.getInt("success");
            if (success == 1) {

                // Required. A reply without "cache_state" throws to the outer catch, so none of
                // the settings below are saved. A value of 0 wipes the local cache databases; any
                // other value keeps them.
                int cacheState = jsonObject.getInt("cache_state");
                if (cacheState == 0) {
                    //clear all cache databases
                    LocalDatabase database = new LocalDatabase(context);
                    // The database is closed straight after the wipe, so no handle stays open past
                    // this step.
                    database.removeAllCaches();
                    database.close();
                }

                // Shared by the update, likes, timeout, story, trimmer and upload groups below.
                // Every write to it goes through apply, which saves asynchronously.
                SharedPreferences SP = context.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);

                // Update notice group. All fields go through one editor that is applied only at
                // the end, so the flag and its details are saved together or, on any failure, not
                // at all.
                try {
                    int newVersionAvailable = jsonObject.getInt("new_version_available");
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putInt("new_version_available", newVersionAvailable);
                    // Details are read only when the flag is 1. For any other value, just the flag
                    // is saved, and detail keys from earlier runs keep whatever they held.
                    if (newVersionAvailable == 1) {

                        int forceUpdate = jsonObject.getInt("new_version_force_update");
                        editor.putInt("new_version_force_update", forceUpdate);

                        String code = jsonObject.getString("new_version_code");
                        editor.putString("new_version_code", code);

                        String news = jsonObject.getString("new_version_releasenote");
                        editor.putString("new_version_releasenote", news);

                        String icon = jsonObject.getString("new_version_icon");
                        editor.putString("new_version_icon", icon);

                        String directLink = jsonObject.getString("new_version_directlink");
                        editor.putString("new_version_directlink", directLink);

                        // The change log arrives as a JSON array and is stored as a single string.
                        JSONArray changeLogJsonObject = jsonObject.getJSONArray("new_version_changelog");
                        StringBuilder changeLog = new StringBuilder();
                        // Joins the items with newlines and leaves no trailing newline. For
                        // example, ["a","b","c"] becomes "a\nb\nc", a single item is stored
                        // unchanged, and an empty array stores an empty string.
                        for (int i = 0; i < changeLogJsonObject.length(); i++) {
                            if (i != changeLogJsonObject.length() - 1)
                                changeLog.append(changeLogJsonObject.get(i).toString()).append("\n");
                            else
                                changeLog.append(changeLogJsonObject.get(i).toString());
                        }

                        editor.putString("new_version_changelog", changeLog.toString());


                    }
                    editor.apply();
                } catch (Exception e) {
                    // Any missing or mistyped update field lands here. The first editor is never
                    // applied, and a fresh editor sets the flag to 0, so readers see no update at
                    // all rather than half a record.
                    Logger.recordException(e);
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putInt("new_version_available", 0);
                    editor.apply();
                }


                // Required. If "info" is missing, the outer catch ends the task and every setting
                // below is skipped, while the cache reset and update notice above stay in effect.
                JSONObject infoJSON = jsonObject.getJSONObject("info");

                // Minimum-like thresholds. The three values share one editor, so they are applied
                // together or not at all.
                try {
                    //try get min likes to send pictures, recipes, articles


                    SharedPreferences.Editor editor = SP.edit();

                    // The values of "mltsp", "mltsr" and "mltsa" go to the picture, recipe and
                    // article keys, in that order. getInt also accepts a numeric string such as
                    // "7".
                    int mltsp = infoJSON.getInt("mltsp");
                    editor.putInt("sp_min_likes_to_send_pictures", mltsp);

                    int mltsr = infoJSON.getInt("mltsr");
                    editor.putInt("sp_min_likes_to_send_recipes", mltsr);

                    int mltsa = infoJSON.getInt("mltsa");
                    editor.putInt("sp_min_likes_to_send_articles", mltsa);

                    editor.apply();

                } catch (Exception e) {
                    Logger.recordException(e);
                    // On any failure, all three thresholds fall back to 5, even if the server sent
                    // some of them correctly.
                    try {
                        SharedPreferences.Editor editor = SP.edit();

                        editor.putInt("sp_min_likes_to_send_pictures", 5);
                        editor.putInt("sp_min_likes_to_send_recipes", 5);
                        editor.putInt("sp_min_likes_to_send_articles", 5);


                        editor.apply();
                    } catch (Exception e1) {
                        Logger.recordException(e1);
                    }

                }


                // Timeout and cache size group. apply is the last step, so one missing or
                // non-integer key discards all six values and the stored ones keep their earlier
                // contents. Unlike the likes group, there is no fallback.
                try {
                    //try get time out ...
                    SharedPreferences.Editor editor = SP.edit();

                    int fcto = infoJSON.getInt("fcto");
                    editor.putInt("sp_video_time_out_connect", fcto);

                    int frto = infoJSON.getInt("frto");
                    editor.putInt("sp_video_time_out_read", frto);

                    int fwto = infoJSON.getInt("fwto");
                    editor.putInt("sp_video_time_out_write", fwto);

                    int pcs = infoJSON.getInt("pcs");
                    editor.putInt("sp_picture_cache_size", pcs);

                    int vcs = infoJSON.getInt("vcs");
                    editor.putInt("sp_video_cache_size", vcs);

                    int rcs = infoJSON.getInt("rcs");
                    editor.putInt("sp_recipe_cache_size", rcs);


                    editor.apply();

                } catch (Exception e) {
                    Logger.recordException(e);
                }


                // Story settings. Each key is optional and saved with its own apply. If one
                // present value fails to parse, the keys before it are already saved and those
                // after it are skipped.
                try {
                    if (Helper.existInJSON(infoJSON, "s_fri")) {
                        // The server value is stored under the same key name "s_fri", with no
                        // conversion.
                        int storyFollowerIDs = infoJSON.getInt("s_fri");
                        SP.edit().putInt("s_fri", storyFollowerIDs).apply();
                    }


                    if (Helper.existInJSON(infoJSON, "s_lcv")) {
                        int storyColorVersion = infoJSON.getInt("s_lcv");
                        // Compares the server's colour list version with the stored one; the
                        // stored value defaults to 0, so any positive version triggers a fetch on
                        // first run. For example, server 3 and stored 2 calls
                        // StoryHelper.getLatestColors, while server 2 and stored 2 does not. This
                        // method never writes "s_lcv" itself.
                        if (storyColorVersion > SP.getInt("s_lcv", 0)) {
                            //need update colors list
                            StoryHelper.getLatestColors(context);
                        }
                    }


                    if (Helper.existInJSON(infoJSON, "s_lsv")) {
                        int stickerVersion = infoJSON.getInt("s_lsv");
                        // Same version rule as the colours, but for stickers via
                        // StoryHelper.getLatestStickers. "s_lsv" is not written here either.
                        if (stickerVersion > SP.getInt("s_lsv", 0)) {
                            //need update stickers list
                            StoryHelper.getLatestStickers(context);
                        }
                    }

                    // Covers exactly five keys: "smsts1" to "smsts5" map to
                    // "sp_min_views_to_send_1" to "sp_min_views_to_send_5". Absent ones leave
                    // their stored value unchanged.
                    for (int i = 1; i <= 5; i++) {
                        String key = "smsts" + i;
                        if (Helper.existInJSON(infoJSON, key)) {
                            int minViewToSend = infoJSON.getInt(key);
                            SP.edit().putInt("sp_min_views_to_send_" + i, minViewToSend).apply();
                        }
                    }


                    // The size keys from here on are copied under their server names unchanged,
                    // each only when present.
                    if (Helper.existInJSON(infoJSON, "s_bssz")) {
                        int storyBitMapSize = infoJSON.getInt("s_bssz");
                        SP.edit().putInt("s_bssz", storyBitMapSize).apply();
                    }

                    if (Helper.existInJSON(infoJSON, "s_pesz")) {
                        int storyPaintEditTextSize = infoJSON.getInt("s_pesz");
                        SP.edit().putInt("s_pesz", storyPaintEditTextSize).apply();
                    }

                    if (Helper.existInJSON(infoJSON, "s_sus")) {
                        int storyTextSize = infoJSON.getInt("s_sus");
                        SP.edit().putInt("s_sus", storyTextSize).apply();
                    }
                    if (Helper.existInJSON(infoJSON, "s_srs")) {
                        int storyRecipeSize = infoJSON.getInt("s_srs");
                        SP.edit().putInt("s_srs", storyRecipeSize).apply();
                    }

                    if (Helper.existInJSON(infoJSON, "s_ss")) {
                        int storySize = infoJSON.getInt("s_ss");
                        SP.edit().putInt("s_ss", storySize).apply();
                    }

                    if (Helper.existInJSON(infoJSON, "s_vsip")) {
                        int storyVideoSize = infoJSON.getInt("s_vsip");
                        SP.edit().putInt("s_vsip", storyVideoSize).apply();
                    }

                    if (Helper.existInJSON(infoJSON, "s_cssip")) {
                        int storyCaptionSize = infoJSON.getInt("s_cssip");
                        SP.edit().putInt("s_cssip", storyCaptionSize).apply();
                    }

                } catch (
                        Exception e)

                {
                    Logger.recordException(e);
                }

                // Saved as the array's JSON text, so any reader has to parse it back into an
                // array. A missing or non-array value leaves the previous text in place.
                try {
                    JSONArray trimmerSliderBitRates = infoJSON.getJSONArray("trimmer_bit_rates");
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("trimmer_bit_rates", trimmerSliderBitRates.toString());
                    editor.apply();
                } catch (Exception e) {
                    Logger.logSilently(e);
                }

                try {
                    // Both values must be present integers. If either fails, the call is skipped
                    // entirely and neither limit changes.
                    PrefsProvider.setVideoMaximumDurationAndSize(context, infoJSON.getInt("video_max_duration"), infoJSON.getInt("video_max_size"));
                } catch (Exception e) {
                    Logger.recordException(e);
                }


                try {
                    // Passes true only for exactly 1; 0 or any other integer gives false. A
                    // missing key skips the call and leaves the SDK setting as it was.
                    PapadSDK.setShowPermissionRequestIfIsNotGranted(context, infoJSON.getInt("request_permission") == 1);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }


                // Upload size group. The nine picture, user picture and recipe picture values are
                // required, while the three story values are optional. Because one editor is
                // applied at the end, a failure in any required key also drops the story values.
                try {
                    //try get upload pictures size and compress quality
                    SharedPreferences.Editor editor = SP.edit();

                    int upmaxw = infoJSON.getInt("upmaxw");
                    editor.putInt("sp_upload_pic_max_width", upmaxw);

                    int upmaxh = infoJSON.getInt("upmaxh");
                    editor.putInt("sp_upload_pic_max_height", upmaxh);

                    int upcq = infoJSON.getInt("upcq");
                    editor.putInt("sp_upload_pic_compress_quality", upcq);


                    int uupmaxw = infoJSON.getInt("uupmaxw");
                    editor.putInt("sp_upload_user_pic_max_width", uupmaxw);

                    int uupmaxh = infoJSON.getInt("uupmaxh");
                    editor.putInt("sp_upload_user_pic_max_height", uupmaxh);

                    int uupcq = infoJSON.getInt("uupcq");
                    editor.putInt("sp_upload_user_pic_compress_quality", uupcq);


                    int urpmaxw = infoJSON.getInt("urpmaxw");
                    editor.putInt("sp_upload_recipe_pic_max_width", urpmaxw);

                    int urpmaxh = infoJSON.getInt("urpmaxh");
                    editor.putInt("sp_upload_recipe_pic_max_height", urpmaxh);

                    int urpcq = infoJSON.getInt("urpcq");
                    editor.putInt("sp_upload_recipe_pic_compress_quality", urpcq);


                    // Story values are checked with Helper.existInJSON first, so their absence
                    // never cancels the group.
                    if (Helper.existInJSON(infoJSON, "usmaxw")) {
                        //for story
                        int usmaxw = infoJSON.getInt("usmaxw");
                        editor.putInt("sp_upload_story_max_width", usmaxw);
                    }

                    if (Helper.existInJSON(infoJSON, "usmaxh")) {
                        //for story
                        int usmaxh = infoJSON.getInt("usmaxh");
                        editor.putInt("sp_upload_story_max_height", usmaxh);
                    }

                    if (Helper.existInJSON(infoJSON, "uscq")) {
                        //for story
                        int uscq = infoJSON.getInt("uscq");
                        editor.putInt("sp_upload_story_compress_quality", uscq);
                    }


                    editor.apply();

                } catch (Exception e) {
                    Logger.recordException(e);
                }


                try {
                    // Stored in a separate "utils" preferences file, not "UI_Properties", so
                    // readers must look it up there.
                    if (Helper.existInJSON(infoJSON, "mpmpn")) {
                        context.getSharedPreferences("utils", Context.MODE_PRIVATE).edit().putInt("mpmpn", infoJSON.getInt("mpmpn")).apply();
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }

                // All ad states below share this one editor and are saved by a single apply after
                // the last group, so each group's puts and removes take effect together.
                SharedPreferences spAdConfig = context.getSharedPreferences("adMngr", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spAdConfig.edit();

                // This read sits outside any inner try. A present but non-integer value ends the
                // whole method through the outer catch, before any ad state or unit id is saved.
                // It is stored as a boolean that is true only for 1.
                if (Helper.existInJSON(infoJSON, "asfsad")) {
                    editor.putBoolean("asfsad", infoJSON.getInt("asfsad") == 1);
                }


                // Each placement group is all-or-nothing: it stores a state, the first ad position
                // and the number of items between ads. If any of the three is missing, the catch
                // removes all three keys. The editor keeps one pending change per key, so a remove
                // also cancels a put staged earlier in the same group.
                try {
                    editor.putInt("ad_state_banner_main_page_pictures", infoJSON.getInt("ad_state_banner_main_page_pictures"));
                    editor.putInt("ad_state_banner_main_page_pictures_first_ad_position", infoJSON.getInt("ad_state_banner_main_page_pictures_first_ad_position"));
                    editor.putInt("ad_state_banner_main_page_pictures_items_between_ads", infoJSON.getInt("ad_state_banner_main_page_pictures_items_between_ads"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_main_page_pictures");
                    editor.remove("ad_state_banner_main_page_pictures_first_ad_position");
                    editor.remove("ad_state_banner_main_page_pictures_items_between_ads");
                }
                // Same three-key rule as the main page pictures group, for main page recipes.
                try {
                    editor.putInt("ad_state_banner_main_page_recipes", infoJSON.getInt("ad_state_banner_main_page_recipes"));
                    editor.putInt("ad_state_banner_main_page_recipes_first_ad_position", infoJSON.getInt("ad_state_banner_main_page_recipes_first_ad_position"));
                    editor.putInt("ad_state_banner_main_page_recipes_items_between_ads", infoJSON.getInt("ad_state_banner_main_page_recipes_items_between_ads"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_main_page_recipes");
                    editor.remove("ad_state_banner_main_page_recipes_first_ad_position");
                    editor.remove("ad_state_banner_main_page_recipes_items_between_ads");
                }

                // Search page groups follow the same rule: pictures, recipes, then articles, each
                // dropped as a whole on failure.
                try {
                    editor.putInt("ad_state_banner_search_page_pictures", infoJSON.getInt("ad_state_banner_search_page_pictures"));
                    editor.putInt("ad_state_banner_search_page_pictures_first_ad_position", infoJSON.getInt("ad_state_banner_search_page_pictures_first_ad_position"));
                    editor.putInt("ad_state_banner_search_page_pictures_items_between_ads", infoJSON.getInt("ad_state_banner_search_page_pictures_items_between_ads"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_search_page_pictures");
                    editor.remove("ad_state_banner_search_page_pictures_first_ad_position");
                    editor.remove("ad_state_banner_search_page_pictures_items_between_ads");
                }

                try {
                    editor.putInt("ad_state_banner_search_page_recipes", infoJSON.getInt("ad_state_banner_search_page_recipes"));
                    editor.putInt("ad_state_banner_search_page_recipes_first_ad_position", infoJSON.getInt("ad_state_banner_search_page_recipes_first_ad_position"));
                    editor.putInt("ad_state_banner_search_page_recipes_items_between_ads", infoJSON.getInt("ad_state_banner_search_page_recipes_items_between_ads"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_search_page_recipes");
                    editor.remove("ad_state_banner_search_page_recipes_first_ad_position");
                    editor.remove("ad_state_banner_search_page_recipes_items_between_ads");
                }

                try {
                    editor.putInt("ad_state_banner_search_page_articles", infoJSON.getInt("ad_state_banner_search_page_articles"));
                    editor.putInt("ad_state_banner_search_page_articles_first_ad_position", infoJSON.getInt("ad_state_banner_search_page_articles_first_ad_position"));
                    editor.putInt("ad_state_banner_search_page_articles_items_between_ads", infoJSON.getInt("ad_state_banner_search_page_articles_items_between_ads"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_search_page_articles");
                    editor.remove("ad_state_banner_search_page_articles_first_ad_position");
                    editor.remove("ad_state_banner_search_page_articles_items_between_ads");
                }

                // Inner page groups follow the same three-key rule for pictures, recipes and
                // articles.
                try {
                    editor.putInt("ad_state_banner_inner_page_pictures", infoJSON.getInt("ad_state_banner_inner_page_pictures"));
                    editor.putInt("ad_state_banner_inner_page_pictures_first_ad_position", infoJSON.getInt("ad_state_banner_inner_page_pictures_first_ad_position"));
                    editor.putInt("ad_state_banner_inner_page_pictures_items_between_ads", infoJSON.getInt("ad_state_banner_inner_page_pictures_items_between_ads"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_inner_page_pictures");
                    editor.remove("ad_state_banner_inner_page_pictures_first_ad_position");
                    editor.remove("ad_state_banner_inner_page_pictures_items_between_ads");
                }

                try {
                    editor.putInt("ad_state_banner_inner_page_recipes", infoJSON.getInt("ad_state_banner_inner_page_recipes"));
                    editor.putInt("ad_state_banner_inner_page_recipes_first_ad_position", infoJSON.getInt("ad_state_banner_inner_page_recipes_first_ad_position"));
                    editor.putInt("ad_state_banner_inner_page_recipes_items_between_ads", infoJSON.getInt("ad_state_banner_inner_page_recipes_items_between_ads"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_inner_page_recipes");
                    editor.remove("ad_state_banner_inner_page_recipes_first_ad_position");
                    editor.remove("ad_state_banner_inner_page_recipes_items_between_ads");
                }

                try {
                    editor.putInt("ad_state_banner_inner_page_articles", infoJSON.getInt("ad_state_banner_inner_page_articles"));
                    editor.putInt("ad_state_banner_inner_page_articles_first_ad_position", infoJSON.getInt("ad_state_banner_inner_page_articles_first_ad_position"));
                    editor.putInt("ad_state_banner_inner_page_articles_items_between_ads", infoJSON.getInt("ad_state_banner_inner_page_articles_items_between_ads"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_inner_page_articles");
                    editor.remove("ad_state_banner_inner_page_articles_first_ad_position");
                    editor.remove("ad_state_banner_inner_page_articles_items_between_ads");
                }


                // Per-content banner slots: three for recipes, two for pictures and two for
                // articles. Each block is removed as a whole if any slot in it fails.
                try {
                    editor.putInt("ad_state_banner_recipe_1", infoJSON.getInt("ad_state_banner_recipe_1"));
                    editor.putInt("ad_state_banner_recipe_2", infoJSON.getInt("ad_state_banner_recipe_2"));
                    editor.putInt("ad_state_banner_recipe_3", infoJSON.getInt("ad_state_banner_recipe_3"));
                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_recipe_1");
                    editor.remove("ad_state_banner_recipe_2");
                    editor.remove("ad_state_banner_recipe_3");
                }

                try {
                    editor.putInt("ad_state_banner_picture_1", infoJSON.getInt("ad_state_banner_picture_1"));
                    editor.putInt("ad_state_banner_picture_2", infoJSON.getInt("ad_state_banner_picture_2"));
                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_picture_1");
                    editor.remove("ad_state_banner_picture_2");
                }

                try {
                    editor.putInt("ad_state_banner_article_1", infoJSON.getInt("ad_state_banner_article_1"));
                    editor.putInt("ad_state_banner_article_2", infoJSON.getInt("ad_state_banner_article_2"));
                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_article_1");
                    editor.remove("ad_state_banner_article_2");
                }

                // Five page-level banner states share one block, so one missing key removes all
                // five.
                try {
                    editor.putInt("ad_state_banner_cart", infoJSON.getInt("ad_state_banner_cart"));
                    editor.putInt("ad_state_banner_profile", infoJSON.getInt("ad_state_banner_profile"));
                    editor.putInt("ad_state_banner_notifications", infoJSON.getInt("ad_state_banner_notifications"));
                    editor.putInt("ad_state_banner_all_type_list", infoJSON.getInt("ad_state_banner_all_type_list"));
                    editor.putInt("ad_state_banner_other_pages", infoJSON.getInt("ad_state_banner_other_pages"));
                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_banner_cart");
                    editor.remove("ad_state_banner_profile");
                    editor.remove("ad_state_banner_notifications");
                    editor.remove("ad_state_banner_all_type_list");
                    editor.remove("ad_state_banner_other_pages");
                }


                // Interstitial states are split into two blocks. A failure in this one removes
                // only its four keys and leaves the next block unaffected.
                try {

                    editor.putInt("ad_state_interstitial_main_page", infoJSON.getInt("ad_state_interstitial_main_page"));

                    editor.putInt("ad_state_interstitial_recipe", infoJSON.getInt("ad_state_interstitial_recipe"));
                    editor.putInt("ad_state_interstitial_picture", infoJSON.getInt("ad_state_interstitial_picture"));
                    editor.putInt("ad_state_interstitial_article", infoJSON.getInt("ad_state_interstitial_article"));
                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_interstitial_main_page");
                    editor.remove("ad_state_interstitial_recipe");
                    editor.remove("ad_state_interstitial_picture");
                    editor.remove("ad_state_interstitial_article");

                }


                try {
                    editor.putInt("ad_state_interstitial_cart", infoJSON.getInt("ad_state_interstitial_cart"));
                    editor.putInt("ad_state_interstitial_profile", infoJSON.getInt("ad_state_interstitial_profile"));
                    editor.putInt("ad_state_interstitial_user_list", infoJSON.getInt("ad_state_interstitial_user_list"));
                    editor.putInt("ad_state_interstitial_notifications", infoJSON.getInt("ad_state_interstitial_notifications"));
                    editor.putInt("ad_state_interstitial_all_type_list", infoJSON.getInt("ad_state_interstitial_all_type_list"));
                    editor.putInt("ad_state_interstitial_other", infoJSON.getInt("ad_state_interstitial_other"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.remove("ad_state_interstitial_cart");
                    editor.remove("ad_state_interstitial_profile");
                    editor.remove("ad_state_interstitial_user_list");
                    editor.remove("ad_state_interstitial_notifications");
                    editor.remove("ad_state_interstitial_all_type_list");
                    editor.remove("ad_state_interstitial_other");

                }

                // Unlike the groups above, failure here writes defaults instead of removing: 100
                // for the random number and 1 per day.
                try {
                    editor.putInt("ad_state_interstitial_random_num", infoJSON.getInt("ad_state_interstitial_random_num"));
                    editor.putInt("ad_state_interstitial_per_day", infoJSON.getInt("ad_state_interstitial_per_day"));
                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.putInt("ad_state_interstitial_random_num", 100);
                    editor.putInt("ad_state_interstitial_per_day", 1);
                }


                // Uses has(), so absent keys leave their old values. The catch runs only when a
                // present value is not an integer, and then writes 1 and 2 for both keys,
                // overwriting anything already staged.
                try {

                    if (infoJSON.has("ad_state_video_banner_pre_roll_random_num"))
                        editor.putInt("ad_state_video_banner_pre_roll_random_num", infoJSON.getInt("ad_state_video_banner_pre_roll_random_num"));

                    if (infoJSON.has("ad_state_video_banner_pre_roll_per_day"))
                        editor.putInt("ad_state_video_banner_pre_roll_per_day", infoJSON.getInt("ad_state_video_banner_pre_roll_per_day"));

                } catch (Exception e) {
                    Logger.recordException(e);
                    editor.putInt("ad_state_video_banner_pre_roll_random_num", 1);
                    editor.putInt("ad_state_video_banner_pre_roll_per_day", 2);
                }

                // Saves every ad state from this editor at once; keys removed above disappear only
                // at this point.
                editor.apply();


                // Unit ids use a fresh editor and a separate apply, so a failure here leaves the
                // ad states already saved.
                try {
                    editor = spAdConfig.edit();

                    // Each unit id key is the state key with "ad_state" replaced by "ad_unit_id";
                    // for example, "ad_state_banner_main_page_pictures" becomes
                    // "ad_unit_id_banner_main_page_pictures". A present id is stored as a string
                    // and an absent one is removed, so an id the server no longer sends does not
                    // linger.
                    if (Helper.existInJSON(infoJSON, "ad_state_banner_main_page_pictures".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_main_page_pictures".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_main_page_pictures".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_main_page_pictures".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_banner_main_page_recipes".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_main_page_recipes".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_main_page_recipes".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_main_page_recipes".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_banner_search_page_pictures".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_search_page_pictures".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_search_page_pictures".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_search_page_pictures".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_banner_search_page_recipes".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_search_page_recipes".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_search_page_recipes".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_search_page_recipes".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_banner_search_page_articles".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_search_page_articles".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_search_page_articles".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_search_page_articles".replace("ad_state", "ad_unit_id"));



                    if (Helper.existInJSON(infoJSON, "ad_state_banner_inner_page_pictures".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_inner_page_pictures".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_inner_page_pictures".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_inner_page_pictures".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_banner_inner_page_recipes".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_inner_page_recipes".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_inner_page_recipes".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_inner_page_recipes".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_banner_inner_page_articles".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_inner_page_articles".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_inner_page_articles".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_inner_page_articles".replace("ad_state", "ad_unit_id"));


                    // Banner slot ids follow the same present-or-remove rule, one key at a time.
                    if (Helper.existInJSON(infoJSON, "ad_state_banner_recipe_1".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_recipe_1".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_recipe_1".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_recipe_1".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_banner_recipe_2".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_recipe_2".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_recipe_2".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_recipe_2".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_banner_recipe_3".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_recipe_3".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_recipe_3".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_recipe_3".replace("ad_state", "ad_unit_id"));



                    if (Helper.existInJSON(infoJSON, "ad_state_banner_picture_1".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_picture_1".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_picture_1".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_picture_1".replace("ad_state", "ad_unit_id"));



                    if (Helper.existInJSON(infoJSON, "ad_state_banner_picture_2".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_picture_2".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_picture_2".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_picture_2".replace("ad_state", "ad_unit_id"));



                    if (Helper.existInJSON(infoJSON, "ad_state_banner_article_1".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_article_1".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_article_1".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_article_1".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_banner_article_2".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_article_2".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_article_2".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_article_2".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_banner_cart".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_cart".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_cart".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_cart".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_banner_profile".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_profile".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_profile".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_profile".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_banner_notifications".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_notifications".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_notifications".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_notifications".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_banner_all_type_list".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_all_type_list".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_all_type_list".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_all_type_list".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_banner_other_pages".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_banner_other_pages".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_banner_other_pages".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_banner_other_pages".replace("ad_state", "ad_unit_id"));


                    // The interstitial ids mirror the interstitial state keys above, with the same
                    // present-or-remove rule.
                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_main_page".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_main_page".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_main_page".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_main_page".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_recipe".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_recipe".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_recipe".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_recipe".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_picture".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_picture".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_picture".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_picture".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_article".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_article".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_article".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_article".replace("ad_state", "ad_unit_id"));


                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_cart".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_cart".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_cart".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_cart".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_profile".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_profile".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_profile".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_profile".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_user_list".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_user_list".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_user_list".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_user_list".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_notifications".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_notifications".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_notifications".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_notifications".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_all_type_list".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_all_type_list".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_all_type_list".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_all_type_list".replace("ad_state", "ad_unit_id"));

                    if (Helper.existInJSON(infoJSON, "ad_state_interstitial_other".replace("ad_state", "ad_unit_id")))
                        editor.putString("ad_state_interstitial_other".replace("ad_state", "ad_unit_id"), infoJSON.getString("ad_state_interstitial_other".replace("ad_state", "ad_unit_id")));
                    else
                        editor.remove("ad_state_interstitial_other".replace("ad_state", "ad_unit_id"));

                    // A single apply for all unit ids. If any step above throws first, none of
                    // this batch's id changes are saved.
                    editor.apply();

                } catch (Exception e) {
                    Logger.recordException(e);
                }


            }

        } catch (Exception e) {
            Logger.recordException(e);
        }

        // Always null; results are delivered only through the stored preferences.
        return null;
    }

}
