/*
 * Runs in the background to fetch the general app configuration and copy it into the
 * "UI_Properties" preferences. The request carries device info. A response whose "code" is not 200
 * clears the cached tab settings and stops. Otherwise each group of fields is stored inside its
 * own try block, so one bad or missing field loses only its own group. Some server counters are
 * compared with stored ones and can start category, recipe, ingredient, story or ad-config syncs.
 * Every exit returns null.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFetchTask extends AsyncTask<String, Void, String> {
    private Context context;

    public ConfigFetchTask(Context context) {
        this.context = context;
    }

    /**
     * Sends the stack trace, with device info, to a separate endpoint. Its own failures are only
     * recorded and never thrown, which is why it can be called from the outer catch in
     * doInBackground.
     */
    private void reportException(Context context, Exception e) {
        try {
            HashMap<String, String> params = new HashMap<>();
            AuthTokenManager.addDeviceInfo(params);
            params.put("ex", Log.getStackTraceString(e));
            HttpHelper.postWithParams("https://api.cookbook.example/v1/config/check-url", params, context);
        } catch (Exception e1) {
            Logger.recordException(e1);
        }
    }

    private void clearCachedSettings(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(TabConfigLoader.buildCacheKey(context, "s_tluabpt", 1));
            editor.remove(TabConfigLoader.buildCacheKey(context, "s_tluabpt", 2));
            editor.remove(TabConfigLoader.buildCacheKey(context, "s_tluabpt", 3));
            editor.remove(TabConfigLoader.buildCacheKey(context, "s_tluabpt", 4));
            editor.remove(TabConfigLoader.buildCacheKey(context, "s_tluabpt", 5));
            editor.remove(TabConfigLoader.buildCacheKey(context, "s_tluabpt", 6));
            editor.remove(TabConfigLoader.buildCacheKey(context, "s_tluabpt", 7));
            editor.remove(TabConfigLoader.buildCacheKey(context, "s_tluabpt", 8));
            editor.apply();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            HashMap<String, String> params = new HashMap<>();
            AuthTokenManager.addDeviceInfo(params);

            // The request runs on the task's worker thread. If the "code" field is missing, getInt
            // throws and the outer catch handles it, which clears the settings and reports the
            // error.
            JSONObject result = HttpHelper.postWithParams("https://api.cookbook.example/v1/config/general", params, context);

            // A non-200 code clears the cached tab settings but does not report anything, unlike
            // the exception path.
            if (result.getInt("code") != 200) {
                clearCachedSettings(context);
                return null;
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
            // Handle new version info
            try {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // When "new_version" is absent, only the availability flag is reset to 0. When
                // "available" is not 1, only the flag is written. In both cases any older version
                // fields stay in the preferences.
                if (result.has("new_version")) {
                    JSONObject newVersion = result.getJSONObject("new_version");
                    int available = newVersion.getInt("available");
                    editor.putInt("sp_nv_available", available);
                    if (available == 1) {
                        editor.putInt("sp_nv_force_update", newVersion.getInt("force_update"));
                        editor.putString("sp_nv_version_code", newVersion.getString("version_code"));
                        editor.putString("sp_nv_header", newVersion.getString("header"));
                        editor.putString("sp_nv_icon", newVersion.getString("icon"));
                        editor.putString("sp_nv_direct_link", newVersion.getString("direct_link"));
                        JSONArray changelog = newVersion.getJSONArray("changelog");
                        StringBuilder sb = new StringBuilder();
                        // Joins the changelog entries with newlines and leaves no trailing
                        // newline, so ["a","b"] becomes "a\nb".
                        for (int i = 0; i < changelog.length(); i++) {
                            if (i != changelog.length() - 1) {
                                sb.append(changelog.get(i).toString());
                                sb.append("\n");
                            } else sb.append(changelog.get(i).toString());
                        }
                        editor.putString("sp_nv_changelog", sb.toString());
                    }
                } else {
                    editor.putInt("sp_nv_available", 0);
                }
                editor.apply();
            } catch (Exception e) {
                Logger.recordException(e);
                sharedPreferences.edit().putInt("sp_nv_available", 0).apply();
            }

            // This lookup is outside any inner try. If "configs" is missing, the outer catch
            // clears the tab settings and reports the error, even though the version data is
            // already saved.
            JSONObject configs = result.getJSONObject("configs");
            try {
                // All six fields are required. If any one is missing, apply is never reached and
                // none of the six are saved.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("sp_video_time_out_connect", configs.getInt("fcto"));
                editor.putInt("sp_video_time_out_read", configs.getInt("frto"));
                editor.putInt("sp_video_time_out_write", configs.getInt("fwto"));
                editor.putInt("sp_picture_cache_size", configs.getInt("pcs"));
                editor.putInt("sp_video_cache_size", configs.getInt("vcs"));
                editor.putInt("sp_recipe_cache_size", configs.getInt("rcs"));
                editor.apply();
            } catch (Exception e) {
                Logger.recordException(e);
            }

            try {
                // Each sync starts only when the server counter is greater than the stored one,
                // and a missing stored value counts as 0. For example, server 3 against stored 2
                // triggers a refresh. An exception stops the remaining checks in this block.
                if (Helper.existInJSON(configs, "s_sclv") && configs.getInt("s_sclv") > sharedPreferences.getInt("s_sclv", 0))
                    CategorySync.refreshCategories(context);
                if (Helper.existInJSON(configs, "s_srua") && configs.getInt("s_srua") > sharedPreferences.getInt("s_srua", 0))
                    RecipeSyncer.startRecipeSync(context);
                if (Helper.existInJSON(configs, "s_siua") && configs.getInt("s_siua") > sharedPreferences.getInt("s_siua", 0))
                    IngredientSyncer.syncIngredients(context);
            } catch (Exception e) {
                Logger.recordException(e);
            }

            try {
                if (Helper.existInJSON(configs, "s_cpnoil"))
                    sharedPreferences.edit().putInt("s_cpnoil", configs.getInt("s_cpnoil")).apply();
            } catch (Exception e) {
                Logger.recordException(e);
            }

            try {
                if (Helper.existInJSON(configs, "alu_owiab"))
                    sharedPreferences.edit().putInt("alu_owiab", configs.getInt("alu_owiab")).apply();
                // Unlike the other optional keys, "alu_rl" is removed when the server omits it, so
                // an old value does not linger.
                if (Helper.existInJSON(configs, "alu_rl"))
                    sharedPreferences.edit().putString("alu_rl", configs.getString("alu_rl")).apply();
                else
                    sharedPreferences.edit().remove("alu_rl").apply();
            } catch (Exception e) {
                Logger.recordException(e);
            }

            try {
                if (Helper.existInJSON(configs, "s_sswe"))
                    sharedPreferences.edit().putInt("s_sswe", configs.getInt("s_sswe")).apply();
                if (Helper.existInJSON(configs, "s_rdso"))
                    sharedPreferences.edit().putInt("s_rdso", configs.getInt("s_rdso")).apply();
                if (Helper.existInJSON(configs, "s_adso"))
                    sharedPreferences.edit().putInt("s_adso", configs.getInt("s_adso")).apply();
                if (Helper.existInJSON(configs, "s_spptau"))
                    sharedPreferences.edit().putInt("s_spptau", configs.getInt("s_spptau")).apply();
            } catch (Exception e) {
                Logger.recordException(e);
            }

            try {
                if (Helper.existInJSON(configs, "s_tluabpt")) {
                    JSONArray s_tluabpt = configs.getJSONArray("s_tluabpt");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Each item's "k" value picks the cache key and its "v" value is stored under
                    // it. One malformed item stops the loop before apply, so none of the array is
                    // saved.
                    for (int i = 0; i < s_tluabpt.length(); i++) {
                        JSONObject item = s_tluabpt.getJSONObject(i);
                        editor.putInt(TabConfigLoader.buildCacheKey(context, "s_tluabpt", item.getInt("k")), item.getInt("v"));
                    }
                    editor.apply();
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }

            try {
                if (Helper.existInJSON(configs, "s_fri"))
                    sharedPreferences.edit().putInt("s_fri", configs.getInt("s_fri")).apply();
                if (Helper.existInJSON(configs, "s_lcv") && configs.getInt("s_lcv") > sharedPreferences.getInt("s_lcv", 0))
                    StoryUtils.fetchColors(context);
                if (Helper.existInJSON(configs, "s_lsv") && configs.getInt("s_lsv") > sharedPreferences.getInt("s_lsv", 0))
                    StoryUtils.fetchStickers(context);
                // Copies "smsts1" through "smsts5", each one present, to "sp_min_views_to_send_1"
                // through "sp_min_views_to_send_5".
                for (int i = 1; i <= 5; i++)
                    if (Helper.existInJSON(configs, "smsts" + i))
                        sharedPreferences.edit().putInt("sp_min_views_to_send_" + i, configs.getInt("smsts" + i)).apply();
                if (Helper.existInJSON(configs, "s_bssz"))
                    sharedPreferences.edit().putInt("s_bssz", configs.getInt("s_bssz")).apply();
                if (Helper.existInJSON(configs, "s_pesz"))
                    sharedPreferences.edit().putInt("s_pesz", configs.getInt("s_pesz")).apply();
                if (Helper.existInJSON(configs, "s_sus"))
                    sharedPreferences.edit().putInt("s_sus", configs.getInt("s_sus")).apply();
                if (Helper.existInJSON(configs, "s_srs"))
                    sharedPreferences.edit().putInt("s_srs", configs.getInt("s_srs")).apply();
                if (Helper.existInJSON(configs, "s_ss"))
                    sharedPreferences.edit().putInt("s_ss", configs.getInt("s_ss")).apply();
                if (Helper.existInJSON(configs, "s_vsip"))
                    sharedPreferences.edit().putInt("s_vsip", configs.getInt("s_vsip")).apply();
                if (Helper.existInJSON(configs, "s_cssip"))
                    sharedPreferences.edit().putInt("s_cssip", configs.getInt("s_cssip")).apply();
                if (Helper.existInJSON(configs, "s_scpsid"))
                    sharedPreferences.edit().putInt("s_scpsid", configs.getInt("s_scpsid")).apply();
            } catch (Exception e) {
                Logger.recordException(e);
            }

            try {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stores the array as its raw JSON text. A failure here goes to logSilently rather
                // than recordException.
                JSONArray rates = configs.getJSONArray("tbrs");
                editor.putString("sp_tbrates", rates.toString());
                editor.apply();
            } catch (Exception e) {
                Logger.logSilently(e);
            }

            try {
                // Both values are required. If either is missing, neither is passed on.
                PrefsProvider.setVideoMaximumDurationAndSize(context, configs.getInt("vimad"), configs.getInt("vimasi"));
            } catch (Exception e) {
                Logger.recordException(e);
            }

            // picture upload max size and compress quality
            try {
                // The nine picture fields are required and the three story fields are optional. If
                // a required field is missing, the whole group, story fields included, is dropped.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("sp_upload_pic_max_width", configs.getInt("upmaxw"));
                editor.putInt("sp_upload_pic_max_height", configs.getInt("upmaxh"));
                editor.putInt("sp_upload_pic_compress_quality", configs.getInt("upcq"));
                editor.putInt("sp_upload_user_pic_max_width", configs.getInt("uupmaxw"));
                editor.putInt("sp_upload_user_pic_max_height", configs.getInt("uupmaxh"));
                editor.putInt("sp_upload_user_pic_compress_quality", configs.getInt("uupcq"));
                editor.putInt("sp_upload_recipe_pic_max_width", configs.getInt("urpmaxw"));
                editor.putInt("sp_upload_recipe_pic_max_height", configs.getInt("urpmaxh"));
                editor.putInt("sp_upload_recipe_pic_compress_quality", configs.getInt("urpcq"));
                if (Helper.existInJSON(configs, "usmaxw"))
                    editor.putInt("sp_upload_story_max_width", configs.getInt("usmaxw"));
                if (Helper.existInJSON(configs, "usmaxh"))
                    editor.putInt("sp_upload_story_max_height", configs.getInt("usmaxh"));
                if (Helper.existInJSON(configs, "uscq"))
                    editor.putInt("sp_upload_story_compress_quality", configs.getInt("uscq"));
                editor.apply();
            } catch (Exception e) {
                Logger.recordException(e);
            }

            try {
                if (Helper.existInJSON(configs, "mpmpn")) {
                    // This value goes to the separate "utils" preferences file, not to
                    // "UI_Properties".
                    SharedPreferences preferences = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
                    preferences.edit().putInt("mpmpn", configs.getInt("mpmpn")).apply();
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }

            try {
                if (Helper.existInJSON(configs, "s_sacua")) {
                    int server = configs.getInt("s_sacua");
                    // The server value is compared with the value stored under "s_sacua353", not
                    // under "s_sacua". The stored value is then passed to fetchAdConfig.
                    int localVal = sharedPreferences.getInt("s_sacua353", 0);
                    if (server > localVal) {
                        AdConfigSync.fetchAdConfig(context, localVal);
                        return null;
                    }
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        } catch (Exception e) {
            // Any failure that escapes the inner blocks clears the cached tab settings, posts the
            // stack trace, and records it locally.
            clearCachedSettings(context);
            reportException(context, e);
            Logger.recordException(e);
        }
        return null;
    }
}
