/*
 * Fetches the remote ad configuration in the background and mirrors it into SharedPreferences.
 * fetchAdConfig starts an anonymous AsyncTask on the thread pool. Its background step posts device
 * and version parameters. When the JSON reply carries code 200, saveConfigs writes the reply's
 * "configs" object into the "adMngr" preferences, and saveUpdatedAt then stores the reply's
 * updated_at in "UI_Properties". Inside saveConfigs, the init flags are compared with their
 * previously stored values first; ad states, unit ids, formats and banner types follow, each
 * through its own editor and apply. Errors are logged through Logger and swallowed, so a failed
 * sync mostly leaves earlier values in place, except where a method explicitly removes keys or
 * writes defaults.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import ir.zendatia.papillon.papillonchef.AdManager;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only the static fetchAdConfig, so callers use it without creating
 * an instance.
 */
public abstract class AdConfigSync {
    /**
     * Returns as soon as the task is queued, and all network and preference work happens later on
     * a pool thread. The task captures the context and uses it there for both the HTTP call and
     * the preference files, so the context stays referenced until the task finishes. lastUpdatedAt
     * is sent unchanged as the last_updated_at request parameter.
     */
    public static void fetchAdConfig(final Context context, final int lastUpdatedAt) {
        // The task's String result is always null; only its side effects on preferences matter.
        new AsyncTask<Void, Void, String>() {
            // Copies each listed int key from the config, removing keys the config doesn't contain.
            private void putIntsOrRemove(ArrayList<String> arrayList, SharedPreferences.Editor editor, JSONObject jSONObject) {
                // Each key is handled in its own try, so one bad value does not stop the rest. A
                // key that is present but whose value getInt cannot read throws; the error is
                // logged and the key is neither written nor removed, so the previously stored int
                // survives. For example, with keys [a, b] and config {"a": 3}, a is stored as 3
                // and b is removed.
                for (int i = 0; i < arrayList.size(); i++) {
                    try {
                        String string = arrayList.get(i);
                        if (jSONObject.has(string)) {
                            // Writes go to the editor passed in by the caller, which this method
                            // also applies below, so the caller must not rely on adding further
                            // changes to it afterwards.
                            editor.putInt(string, jSONObject.getInt(string));
                        } else {
                            editor.remove(string);
                        }
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                }
                // A single apply commits every put and remove queued by the loop together, and the
                // write to disk happens asynchronously.
                editor.apply();
            }

            // Reads the top-level updated_at as an int and returns -1 when the key is absent. A
            // present value that getInt cannot read throws JSONException to the caller instead.
            private int getUpdatedAt(JSONObject jSONObject) throws JSONException {
                if(jSONObject.has("updated_at")){  return jSONObject.getInt("updated_at");} return -1;
            }

            // Copies each listed string key from the config, removing keys the config doesn't contain.
            private void putStringsOrRemove(ArrayList<String> arrayList, SharedPreferences.Editor editor, JSONObject jSONObject) {
                // Works the same way as the int version but uses getString. A key whose read
                // throws keeps its earlier stored string, and an absent key is removed.
                for (int i = 0; i < arrayList.size(); i++) {
                    try {
                        String string2 = arrayList.get(i);
                        if (jSONObject.has(string2)) {
                            editor.putString(string2, jSONObject.getString(string2));
                        } else {
                            editor.remove(string2);
                        }
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                }
                editor.apply();
            }

            // Builds the format keys by swapping the ad_state prefix for ad_format, so
            // "ad_state_banner_cart" becomes "ad_format_banner_cart". The 21 banner placements
            // listed here are the same ones used in saveAdStates and saveBannerTypes. Values are
            // stored as ints, and placements missing from the config are removed.
            private void saveAdFormats(SharedPreferences sharedPreferences, JSONObject jSONObject) {
                try {
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("ad_state_banner_main_page_pictures".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_main_page_recipes".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_search_page_pictures".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_search_page_recipes".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_search_page_articles".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_inner_page_pictures".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_inner_page_recipes".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_chibepazam_page_recipes".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_inner_page_articles".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_recipe_1".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_recipe_2".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_recipe_3".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_picture_1".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_picture_2".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_article_1".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_article_2".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_cart".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_profile".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_notifications".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_all_type_list".replace("ad_state", "ad_format"));
                    arrayList.add("ad_state_banner_other_pages".replace("ad_state", "ad_format"));

                    // putIntsOrRemove applies this editor itself. The surrounding try only guards
                    // building the list and getting the editor, because per-key errors are caught
                    // inside the helper.
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    putIntsOrRemove(arrayList, edit, jSONObject);
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }

            // Writes the ad_state ints group by group through one shared editor. Each try block is
            // all-or-nothing: if any key in a group is missing or not an int, getInt throws and
            // the catch queues removal of every key in that group. Those removals come after any
            // puts already queued for the group in the same editor, so the group ends up absent
            // rather than half-updated. For example, if main_page_pictures is present but its
            // first_ad_position is missing, all three main_page_pictures keys are removed.
            private void saveAdStates(SharedPreferences sharedPreferences, JSONObject jSONObject) {
                try {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    try {
                        // The placement value is stored together with its two companion keys,
                        // first_ad_position and items_between_ads. As a result, this method leaves
                        // all three set from the same config, or none of them.
                        edit.putInt("ad_state_banner_main_page_pictures", jSONObject.getInt("ad_state_banner_main_page_pictures"));
                        edit.putInt(("ad_state_banner_main_page_pictures_first_ad_position"), jSONObject.getInt("ad_state_banner_main_page_pictures_first_ad_position"));
                        edit.putInt(("ad_state_banner_main_page_pictures_items_between_ads"), jSONObject.getInt("ad_state_banner_main_page_pictures_items_between_ads"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        // The removal names must match the put names above exactly. A key added to
                        // the try but not to the catch would keep a stale value after a failed
                        // group.
                        edit.remove("ad_state_banner_main_page_pictures");
                        edit.remove("ad_state_banner_main_page_pictures_first_ad_position");
                        edit.remove("ad_state_banner_main_page_pictures_items_between_ads");
                    }
                    try {
                        edit.putInt(("ad_state_banner_main_page_recipes"), jSONObject.getInt("ad_state_banner_main_page_recipes"));
                        edit.putInt(("ad_state_banner_main_page_recipes_first_ad_position"), jSONObject.getInt("ad_state_banner_main_page_recipes_first_ad_position"));
                        edit.putInt(("ad_state_banner_main_page_recipes_items_between_ads"), jSONObject.getInt("ad_state_banner_main_page_recipes_items_between_ads"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_main_page_recipes"));
                        edit.remove(("ad_state_banner_main_page_recipes_first_ad_position"));
                        edit.remove(("ad_state_banner_main_page_recipes_items_between_ads"));
                    }
                    try {
                        edit.putInt(("ad_state_banner_search_page_pictures"), jSONObject.getInt("ad_state_banner_search_page_pictures"));
                        edit.putInt(("ad_state_banner_search_page_pictures_first_ad_position"), jSONObject.getInt("ad_state_banner_search_page_pictures_first_ad_position"));
                        edit.putInt(("ad_state_banner_search_page_pictures_items_between_ads"), jSONObject.getInt("ad_state_banner_search_page_pictures_items_between_ads"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_search_page_pictures"));
                        edit.remove(("ad_state_banner_search_page_pictures_first_ad_position"));
                        edit.remove(("ad_state_banner_search_page_pictures_items_between_ads"));
                    }
                    try {
                        edit.putInt(("ad_state_banner_search_page_recipes"), jSONObject.getInt("ad_state_banner_search_page_recipes"));
                        edit.putInt(("ad_state_banner_search_page_recipes_first_ad_position"), jSONObject.getInt("ad_state_banner_search_page_recipes_first_ad_position"));
                        edit.putInt(("ad_state_banner_search_page_recipes_items_between_ads"), jSONObject.getInt("ad_state_banner_search_page_recipes_items_between_ads"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_search_page_recipes"));
                        edit.remove(("ad_state_banner_search_page_recipes_first_ad_position"));
                        edit.remove(("ad_state_banner_search_page_recipes_items_between_ads"));
                    }
                    try {
                        edit.putInt(("ad_state_banner_search_page_articles"), jSONObject.getInt("ad_state_banner_search_page_articles"));
                        edit.putInt(("ad_state_banner_search_page_articles_first_ad_position"), jSONObject.getInt("ad_state_banner_search_page_articles_first_ad_position"));
                        edit.putInt(("ad_state_banner_search_page_articles_items_between_ads"), jSONObject.getInt("ad_state_banner_search_page_articles_items_between_ads"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_search_page_articles"));
                        edit.remove(("ad_state_banner_search_page_articles_first_ad_position"));
                        edit.remove(("ad_state_banner_search_page_articles_items_between_ads"));
                    }
                    try {
                        edit.putInt(("ad_state_banner_inner_page_pictures"), jSONObject.getInt("ad_state_banner_inner_page_pictures"));
                        edit.putInt(("ad_state_banner_inner_page_pictures_first_ad_position"), jSONObject.getInt("ad_state_banner_inner_page_pictures_first_ad_position"));
                        edit.putInt(("ad_state_banner_inner_page_pictures_items_between_ads"), jSONObject.getInt("ad_state_banner_inner_page_pictures_items_between_ads"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_inner_page_pictures"));
                        edit.remove(("ad_state_banner_inner_page_pictures_first_ad_position"));
                        edit.remove(("ad_state_banner_inner_page_pictures_items_between_ads"));
                    }
                    try {
                        edit.putInt(("ad_state_banner_inner_page_recipes"), jSONObject.getInt("ad_state_banner_inner_page_recipes"));
                        edit.putInt(("ad_state_banner_inner_page_recipes_first_ad_position"), jSONObject.getInt("ad_state_banner_inner_page_recipes_first_ad_position"));
                        edit.putInt(("ad_state_banner_inner_page_recipes_items_between_ads"), jSONObject.getInt("ad_state_banner_inner_page_recipes_items_between_ads"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_inner_page_recipes"));
                        edit.remove(("ad_state_banner_inner_page_recipes_first_ad_position"));
                        edit.remove(("ad_state_banner_inner_page_recipes_items_between_ads"));
                    }
                    try {
                        edit.putInt(("ad_state_banner_chibepazam_page_recipes"), jSONObject.getInt("ad_state_banner_chibepazam_page_recipes"));
                        edit.putInt(("ad_state_banner_chibepazam_page_recipes_first_ad_position"), jSONObject.getInt("ad_state_banner_chibepazam_page_recipes_first_ad_position"));
                        edit.putInt(("ad_state_banner_chibepazam_page_recipes_items_between_ads"), jSONObject.getInt("ad_state_banner_chibepazam_page_recipes_items_between_ads"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_chibepazam_page_recipes"));
                        edit.remove(("ad_state_banner_chibepazam_page_recipes_first_ad_position"));
                        edit.remove(("ad_state_banner_chibepazam_page_recipes_items_between_ads"));
                    }

                    try {
                        edit.putInt(("ad_state_banner_inner_page_articles"), jSONObject.getInt("ad_state_banner_inner_page_articles"));
                        edit.putInt(("ad_state_banner_inner_page_articles_first_ad_position"), jSONObject.getInt("ad_state_banner_inner_page_articles_first_ad_position"));
                        edit.putInt(("ad_state_banner_inner_page_articles_items_between_ads"), jSONObject.getInt("ad_state_banner_inner_page_articles_items_between_ads"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_inner_page_articles"));
                        edit.remove(("ad_state_banner_inner_page_articles_first_ad_position"));
                        edit.remove(("ad_state_banner_inner_page_articles_items_between_ads"));
                    }
                    // The numbered recipe banners have no companion keys, but they still form one
                    // group, so a missing ad_state_banner_recipe_3 also drops recipe_1 and
                    // recipe_2.
                    try {
                        edit.putInt(("ad_state_banner_recipe_1"), jSONObject.getInt("ad_state_banner_recipe_1"));
                        edit.putInt(("ad_state_banner_recipe_2"), jSONObject.getInt("ad_state_banner_recipe_2"));
                        edit.putInt(("ad_state_banner_recipe_3"), jSONObject.getInt("ad_state_banner_recipe_3"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_recipe_1"));
                        edit.remove(("ad_state_banner_recipe_2"));
                        edit.remove(("ad_state_banner_recipe_3"));
                    }
                    try {
                        // Picture banners form their own two-key group, separate from the recipe
                        // and article ones.
                        edit.putInt(("ad_state_banner_picture_1"), jSONObject.getInt("ad_state_banner_picture_1"));
                        edit.putInt(("ad_state_banner_picture_2"), jSONObject.getInt("ad_state_banner_picture_2"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_picture_1"));
                        edit.remove(("ad_state_banner_picture_2"));
                    }

                    try {
                        edit.putInt(("ad_state_banner_article_1"), jSONObject.getInt("ad_state_banner_article_1"));
                        edit.putInt(("ad_state_banner_article_2"), jSONObject.getInt("ad_state_banner_article_2"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_article_1"));
                        edit.remove(("ad_state_banner_article_2"));
                    }

                    // These five page banners share one group, so any one of them missing removes
                    // all five.
                    try {
                        edit.putInt(("ad_state_banner_cart"), jSONObject.getInt("ad_state_banner_cart"));
                        edit.putInt(("ad_state_banner_profile"), jSONObject.getInt("ad_state_banner_profile"));
                        edit.putInt(("ad_state_banner_notifications"), jSONObject.getInt("ad_state_banner_notifications"));
                        edit.putInt(("ad_state_banner_all_type_list"), jSONObject.getInt("ad_state_banner_all_type_list"));
                        edit.putInt(("ad_state_banner_other_pages"), jSONObject.getInt("ad_state_banner_other_pages"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_banner_cart"));
                        edit.remove(("ad_state_banner_profile"));
                        edit.remove(("ad_state_banner_notifications"));
                        edit.remove(("ad_state_banner_all_type_list"));
                        edit.remove(("ad_state_banner_other_pages"));
                    }


                    try {
                        // Interstitial placements are split across two groups, so a failure in
                        // this block does not touch the cart-through-other keys handled in the
                        // next one.
                        edit.putInt("ad_state_interstitial_main_page", jSONObject.getInt("ad_state_interstitial_main_page"));
                        edit.putInt("ad_state_interstitial_recipe", jSONObject.getInt("ad_state_interstitial_recipe"));
                        edit.putInt("ad_state_interstitial_picture", jSONObject.getInt("ad_state_interstitial_picture"));
                        edit.putInt("ad_state_interstitial_article", jSONObject.getInt("ad_state_interstitial_article"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove("ad_state_interstitial_main_page");
                        edit.remove("ad_state_interstitial_recipe");
                        edit.remove("ad_state_interstitial_picture");
                        edit.remove("ad_state_interstitial_article");
                    }

                    try {
                        edit.putInt(("ad_state_interstitial_cart"), jSONObject.getInt(("ad_state_interstitial_cart")));
                        edit.putInt(("ad_state_interstitial_profile"), jSONObject.getInt(("ad_state_interstitial_profile")));
                        edit.putInt(("ad_state_interstitial_user_list"), jSONObject.getInt(("ad_state_interstitial_user_list")));
                        edit.putInt(("ad_state_interstitial_notifications"), jSONObject.getInt(("ad_state_interstitial_notifications")));
                        edit.putInt(("ad_state_interstitial_all_type_list"), jSONObject.getInt(("ad_state_interstitial_all_type_list")));
                        edit.putInt(("ad_state_interstitial_other"), jSONObject.getInt(("ad_state_interstitial_other")));

                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.remove(("ad_state_interstitial_cart"));
                        edit.remove(("ad_state_interstitial_profile"));
                        edit.remove(("ad_state_interstitial_user_list"));
                        edit.remove(("ad_state_interstitial_notifications"));
                        edit.remove(("ad_state_interstitial_all_type_list"));
                        edit.remove(("ad_state_interstitial_other"));
                    }

                    // Unlike the groups above, a failure here does not remove the keys; it writes
                    // the fixed fallbacks 100 and 1 instead. The fallback puts come after any
                    // successful put in the same editor, so a valid random_num with a missing
                    // per_day still ends with random_num set to 100.
                    try {
                        edit.putInt("ad_state_interstitial_random_num", jSONObject.getInt("ad_state_interstitial_random_num"));
                        edit.putInt("ad_state_interstitial_per_day", jSONObject.getInt("ad_state_interstitial_per_day"));
                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.putInt("ad_state_interstitial_random_num", 100);
                        edit.putInt("ad_state_interstitial_per_day", 1);
                    }

                    // Each key is written only if it is present, so an absent key keeps whatever
                    // was stored before. Only a present but unreadable value reaches the catch.
                    // That catch overwrites both keys with the fallbacks 1 and 2, including one
                    // that had been read successfully.
                    try {
                        if (jSONObject.has("ad_state_video_banner_pre_roll_random_num"))
                            edit.putInt("ad_state_video_banner_pre_roll_random_num", jSONObject.getInt("ad_state_video_banner_pre_roll_random_num"));
                        if (jSONObject.has("ad_state_video_banner_pre_roll_per_day"))
                            edit.putInt("ad_state_video_banner_pre_roll_per_day", jSONObject.getInt("ad_state_video_banner_pre_roll_per_day"));

                    } catch (Exception e) {
                        Logger.recordException(e);
                        edit.putInt("ad_state_video_banner_pre_roll_random_num", 1);
                        edit.putInt("ad_state_video_banner_pre_roll_per_day", 2);
                    }

                    // Every put, removal and fallback queued above is committed in this one apply.
                    // It is skipped only if something outside the inner blocks throws, and in that
                    // case nothing from this method is saved.
                    edit.apply();
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }

            // Unit ids are stored as strings. The list covers 31 keys: the 21 banner placements
            // plus 10 interstitial placements, each with ad_state replaced by ad_unit_id, as in
            // "ad_unit_id_interstitial_cart". Ids absent from the config are removed.
            private void saveAdUnitIds(SharedPreferences sharedPreferences, JSONObject jSONObject) {
                try {
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("ad_state_banner_main_page_pictures".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_main_page_recipes".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_search_page_pictures".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_search_page_recipes".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_search_page_articles".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_inner_page_pictures".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_inner_page_recipes".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_chibepazam_page_recipes".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_inner_page_articles".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_recipe_1".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_recipe_2".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_recipe_3".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_picture_1".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_picture_2".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_article_1".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_article_2".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_cart".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_profile".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_notifications".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_all_type_list".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_banner_other_pages".replace("ad_state", "ad_unit_id"));

                    // Interstitial placements appear only in the unit-id list; the format and
                    // banner-type lists hold banner keys alone.
                    arrayList.add("ad_state_interstitial_main_page".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_interstitial_recipe".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_interstitial_picture".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_interstitial_article".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_interstitial_cart".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_interstitial_profile".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_interstitial_user_list".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_interstitial_notifications".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_interstitial_all_type_list".replace("ad_state", "ad_unit_id"));
                    arrayList.add("ad_state_interstitial_other".replace("ad_state", "ad_unit_id"));

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    putStringsOrRemove(arrayList, editor, jSONObject);
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }

            // Banner types use the same 21 banner placements as the format keys, but with the
            // ad_banner_type prefix. They are stored as ints through putIntsOrRemove, so absent
            // types are removed.
            private void saveBannerTypes(SharedPreferences sharedPreferences, JSONObject jSONObject) {
                try {
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("ad_state_banner_main_page_pictures".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_main_page_recipes".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_search_page_pictures".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_search_page_recipes".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_search_page_articles".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_inner_page_pictures".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_inner_page_recipes".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_chibepazam_page_recipes".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_inner_page_articles".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_recipe_1".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_recipe_2".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_recipe_3".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_picture_1".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_picture_2".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_article_1".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_article_2".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_cart".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_profile".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_notifications".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_all_type_list".replace("ad_state", "ad_banner_type"));
                    arrayList.add("ad_state_banner_other_pages".replace("ad_state", "ad_banner_type"));

                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    putIntsOrRemove(arrayList, edit, jSONObject);
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }

            // Initializes an ad SDK when its flag turns from off to on.
            private void applyInitFlags(Context appContext, SharedPreferences sharedPreferences, JSONObject jSONObject) {
                // Both flags share one editor, which is applied once at the end. The reads below
                // still see the values from before this sync, because nothing is applied until
                // then.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                try {
                    // The stored value defaults to true, so on a first sync with no stored flag
                    // the SDK is not initialized here, even when the config says true.
                    // Initialization happens only when the stored flag is false and the new one is
                    // true. For example, stored false with config true calls initAdSdk and stores
                    // true, while stored true with config true only rewrites true.
                    boolean z = sharedPreferences.getBoolean("init_1", true);
                    boolean bool = jSONObject.getBoolean("init_1");
                    if (bool) {
                        if (!z) {
                            AdManager.initAdSdk(appContext);
                        }
                    }
                    // The new value is stored whatever it is, so a config of false followed by
                    // true on a later sync triggers initialization on that later sync.
                    edit.putBoolean("init_1", bool);
                } catch (Exception e) {
                    // If init_1 is missing or not a boolean, the flag is reset to true without
                    // initializing anything. A later config of true then cannot trigger initAdSdk.
                    Logger.recordException(e);
                    edit.putBoolean("init_1", true);
                }

                try {
                    // init_2 follows the same transition rule but calls initTapsell. The two flags
                    // are independent, so a failure reading one does not block the other.
                    boolean z = sharedPreferences.getBoolean("init_2", true);
                    boolean bool = jSONObject.getBoolean("init_2");
                    if (bool) {
                        if (!z) {
                            // This runs on the task's background thread, because it is reached
                            // from doInBackground through saveConfigs.
                            AdManager.initTapsell(appContext);
                        }
                    }
                    edit.putBoolean("init_2", bool);
                } catch (Exception e) {
                    Logger.recordException(e);
                    edit.putBoolean("init_2", true);
                }

                edit.apply();
            }

            // Runs on the pool thread by way of doInBackground. It builds the form parameters,
            // lets AuthTokenManager.addDeviceInfo add to the same map, then posts. Any exception
            // is logged and swallowed, whether from a null response, a missing code or a failure
            // while saving, and the method returns null in every case.
            protected String fetchConfig(Void... voidArr) {
                try {
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Both values are sent as decimal strings; sdk_version is the device's API
                    // level from Build.VERSION.SDK_INT.
                    hashMap.put("sdk_version", String.valueOf(Build.VERSION.SDK_INT));
                    hashMap.put("last_updated_at", String.valueOf(lastUpdatedAt));
                    AuthTokenManager.addDeviceInfo(hashMap);
                    JSONObject response = HttpHelper.postWithParams("https://api.app.example/v1/config/ads", hashMap, context);
                    // "code" is read from the JSON body. Only 200 leads to any saving, so any
                    // other code leaves every preference unchanged.
                    if (response.getInt("code") == 200) {
                        // saveConfigs runs first. If the reply has no configs object,
                        // getJSONObject throws before saveUpdatedAt is reached, so updated_at is
                        // stored only after the configs have been processed.
                        saveConfigs(response);
                        saveUpdatedAt(response);
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                return null;
            }

            // The order matters here. applyInitFlags runs first and compares against the init
            // flags still stored from the previous sync. The four savers after it each use their
            // own editor and apply, so a failure in one does not undo what the earlier ones saved.
            private void saveConfigs(JSONObject jSONObject) throws JSONException {
                JSONObject configs = jSONObject.getJSONObject("configs");
                // All config data goes to the private "adMngr" preferences file, which is separate
                // from the file that holds updated_at.
                SharedPreferences sharedPreferences = context.getSharedPreferences("adMngr", Context.MODE_PRIVATE);
                applyInitFlags(context, sharedPreferences, configs);
                saveAdStates(sharedPreferences, configs);
                saveAdUnitIds(sharedPreferences, configs);
                saveAdFormats(sharedPreferences, configs);
                saveBannerTypes(sharedPreferences, configs);
            }

            // updated_at is read from the top level of the reply, not from configs. When it is
            // absent, -1 is stored under s_sacua353 in the UI_Properties file, replacing any
            // earlier value.
            private void saveUpdatedAt(JSONObject jSONObject) throws JSONException {
                int updatedAt = getUpdatedAt(jSONObject);
                SharedPreferences sharedPreferences = context.getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
                sharedPreferences.edit().putInt("s_sacua353", updatedAt).apply();
            }

            // Forwards the result to AsyncTask's own onPostExecute. The result is always null, and
            // nothing in this class acts on it.
            protected void deliverResult(String string) {
                super.onPostExecute(string);
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread after doInBackground returns, and only passes the null
                // result along.
                deliverResult((String) (result));
            }

            @Override
            protected String doInBackground(Void[] params) {
                // params holds the two nulls supplied at execute time, and fetchConfig ignores
                // them.
                return fetchConfig(params);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

}
