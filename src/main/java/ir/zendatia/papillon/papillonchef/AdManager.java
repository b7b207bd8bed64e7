/*
 * Decides whether and how ads appear in the app, reading every setting from the private
 * SharedPreferences file "adMngr" and driving two SDKs: Papad's BannerAdView and
 * InterstitialAdManager for ad type 1, and TapsellPlus banners and native ads for type 2.
 * Per-screen keys start with "ad_state". getAdType reads the type stored under such a key, and
 * getAdUnitId, getAdFormat and getBannerTypePref replace that prefix to find the matching unit id,
 * format and banner size. Interstitials and video pre-rolls keep a per-day counter in the same
 * file, which is checked before an ad is shown and raised after it. List adapters call the bind
 * methods with per-position SparseArrays that keep loaded views or response ids, so recycled rows
 * can reuse them.
 */
package ir.zendatia.papillon.papillonchef;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.quabemex.papad.AdListener;
import com.quabemex.papad.BannerAdView;
import com.quabemex.papad.BaseView;
import com.quabemex.papad.InterstitialAdListener;
import com.quabemex.papad.InterstitialAdManager;
import com.quabemex.papad.PapadSDK;

import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.TapsellPlusInitListener;
import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and cannot be instantiated. All state lives in SharedPreferences and
 * in the arrays that callers pass in.
 */
public abstract class AdManager {


    //======= interstitial ad =======//

    public static void maybeShowInterstitial(final Activity activity, final String adState) {
        // Any exception, including one from an unusable random range or a preference read, is
        // logged and swallowed, so a screen never fails because of an ad.
        try {
            // The daily cap is checked first, so no dice roll or SDK work happens once today's
            // quota is used up.
            if (!canShowInterstitial(activity)) return;
            // The ad type is read from the same adState key; only type 1 leads to a load in
            // maybeShowRandomInterstitial.
            maybeShowRandomInterstitial(activity, getAdType(activity, adState), adState);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    private static void loadInterstitial(final Activity activity, final String adState) {
        try {
            // A new InterstitialAdManager is built on every call and shows itself from onAdLoaded,
            // so loading and showing are a single step for callers.
            final InterstitialAdManager interstitialAd = new InterstitialAdManager(activity);
            // The placement id is the unit id stored for this state; it is null when no id is
            // stored.
            final String pid = getAdUnitId(activity, adState);
            interstitialAd.setPlacementId(pid);

            interstitialAd.setTapsellAd(new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        // The show is wrapped in its own try, so a failed show still lets the
                        // counter below run.
                        interstitialAd.show(activity);
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }

                    try {
                        // Counts shows per calendar day. When the stored day equals today the
                        // count continues; otherwise it restarts from zero. For example, stored
                        // day 45, today 45 and count 2 give 3, while stored day 44 gives 1. The
                        // count is raised only here, after a load, so requests that never load do
                        // not use up the quota.
                        final String key = "adMngr";
                        SharedPreferences preferences;
                        preferences = activity.getSharedPreferences(key, MODE_PRIVATE);
                        final int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                        final int count = preferences.getInt("ad_state_interstitial_last_time_showed", 0) == day
                                ? preferences.getInt("ad_state_interstitial_today_showed", 0) : 0;
                        // Count and day are written by two separate apply calls on the same file.
                        preferences.edit().putInt("ad_state_interstitial_today_showed", count + 1).apply();
                        preferences.edit().putInt("ad_state_interstitial_last_time_showed", day).apply();
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                }

                // The failure and close callbacks do nothing: the counter is not raised and
                // nothing retries.
                @Override
                public void onNoAd() {

                }

                @Override
                public void onNoNetwork() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdClosed() {

                }
            });


            // loadAd starts the asynchronous load; everything after this happens in the listener.
            interstitialAd.loadAd();

        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    private static void maybeShowRandomInterstitial(Activity activity, int adType, String adState) {
        // Type 0 turns interstitials off for this state, and any type other than 1 also returns
        // without loading.
        if (adType == 0) return;
        final Random random = new Random();
        final int minRandomNum = 0;
        final int maxRandomNum = getInterstitialRandomNum(activity);
        // nextInt(n) yields a value from 0 to n-1, so the ad loads with a chance of 1 in n: with
        // the default of 100, about one call in a hundred. A stored value of 1 loads every time.
        // Zero or a negative value makes nextInt throw, and maybeShowInterstitial catches that.
        final int myRandomNum = minRandomNum + random.nextInt(maxRandomNum);
        if (myRandomNum == 0) {

            if (adType == 1) {
                loadInterstitial(activity, adState);
            }
        }
    }


    private static boolean canShowInterstitial(Context context) {
        final String key = "adMngr";
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(key, MODE_PRIVATE);
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Showing is allowed when the last show was on another day, or when today's count is still
        // below the daily limit, which defaults to 1. Example: with limit 3 and last day equal to
        // today, count 2 gives true and count 3 gives false.
        return preferences.getInt("ad_state_interstitial_last_time_showed", 0) != day
                || preferences.getInt("ad_state_interstitial_today_showed", 0)
                < preferences.getInt("ad_state_interstitial_per_day", 1);
    }


    private static int getInterstitialRandomNum(Context context) {
        final String key = "adMngr";
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(key, MODE_PRIVATE);
        // Supplies the denominator for the roll in maybeShowRandomInterstitial; defaults to 100
        // when nothing is stored.
        return preferences.getInt("ad_state_interstitial_random_num", 100);
    }


    //======= interstitial ad =======//








    public static void recordVideoPreRollShown(Context context) {
        try {
            // Uses the same per-day counter as interstitials but under the pre-roll keys. Calling
            // it after a pre-roll is shown lets canShowVideoPreRoll see the new count.
            final String key = "adMngr";
            SharedPreferences preferences;
            preferences = context.getSharedPreferences(key, MODE_PRIVATE);
            final int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            final int count = preferences.getInt("ad_state_video_banner_pre_roll_last_time_showed", 0) == day
                    ? preferences.getInt("ad_state_video_banner_pre_roll_today_showed", 0) : 0;
            preferences.edit().putInt("ad_state_video_banner_pre_roll_today_showed", count + 1).apply();
            preferences.edit().putInt("ad_state_video_banner_pre_roll_last_time_showed", day).apply();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    static boolean canShowVideoPreRoll(Context context) {
        final String key = "adMngr";
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(key, MODE_PRIVATE);
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The default daily limit here is 2: the first two pre-rolls on a day pass and the third
        // is refused until the day changes.
        return preferences.getInt("ad_state_video_banner_pre_roll_last_time_showed", 0) != day
                || preferences.getInt("ad_state_video_banner_pre_roll_today_showed", 0)
                < preferences.getInt("ad_state_video_banner_pre_roll_per_day", 2);
    }

    static int getVideoPreRollRandomNum(Context context) {
        final String key = "adMngr";
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(key, MODE_PRIVATE);
        // Returns the stored value, or 1 when none is stored.
        return preferences.getInt("ad_state_video_banner_pre_roll_random_num", 1);
    }

    static boolean loadBannerAd(final Activity activity, final String adState) {
        try {
            // The ad container is looked up by R.id.ll_adbox in the activity's current layout. If
            // it is absent, the resulting exception is logged and the call returns false.
            final LinearLayout layout = activity.findViewById(R.id.ll_adbox);
            return loadAdIntoLayout(activity, adState, layout);
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }
    }


    static boolean loadAdIntoLayout(final Activity activity, final String adState, final LinearLayout layout) {
        try {
            // Type 1 adds a Papad banner, type 2 defers to the stored TapsellPlus format, and any
            // other type hides the box and returns false.
            final int adType = getAdType(activity, adState);
            if (adType == 1) {
                return addBannerAdView(activity, layout, getAdUnitId(activity, adState));
            } else if (adType == 2) {
                return loadAdByFormat(activity, layout, getAdUnitId(activity, adState), adState);
            } else {
                layout.setVisibility(View.GONE);
                return false;
            }
        } catch (Exception e) {
            Logger.recordException(e);
            // The container is also hidden on error, inside its own try because layout itself may
            // be null.
            try {
                layout.setVisibility(View.GONE);
            } catch (Exception e1) {
                Logger.recordException(e1);
            }
            return false;
        }
    }


    public static boolean addBannerAdView(final Activity activity, final LinearLayout layout, final String pid) {
        final BaseView adView;
        // The view is attached at once and stays in the layout, and the listener only toggles the
        // container's visibility when the SDK reports the outcome. So true here means the view was
        // attached, not that an ad loaded.
        adView = new BannerAdView(activity, pid);

        adView.setAdListener(new AdListener() {
            @Override
            public void onNoAd() {
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onNoNetwork() {
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
            }
        });

        // Each call appends another banner, because the container is not cleared first.
        layout.addView(adView);

        return true;
    }

    public static boolean loadAdFromJson(final FragmentActivity activity, final LinearLayout layout, final String pid, final JSONObject obj) throws JSONException {
        final int adFormat;
        // A JSON object without ad_format is treated as format 1, a standard banner.
        if(obj.has("ad_format"))
            adFormat = obj.getInt("ad_format");
        else
            adFormat = 1;

        // Codes map to layouts: 1 is a banner; 2, 3 and 4 are small, medium and large native; 5 is
        // a random one of those three; 6 is a native with only a large banner; 7 and 40 are large
        // whole-clickable; 30 is medium and 20 is small whole-clickable. Unknown codes return
        // false and request nothing.
        switch (adFormat) {
            case 1:
                TapsellPlusBannerType type;
                // Without banner_type the size is 320x100. With it, getBannerType maps the number
                // and falls back to 320x50 for unknown values.
                type = TapsellPlusBannerType.BANNER_320x100;

                if(obj.has("banner_type")) {
                    type = getBannerType(obj.getInt("banner_type"));
                }
                return loadStandardBanner(activity,layout, pid, type);

            case 2:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_small);

            case 3:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_medium);

            case 4:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_large);

            case 5:
                return loadNativeAd(activity, layout, pid, getRandomNativeLayoutId());

            case 6:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_just_large_banner);

            case 7:
            case 40:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_large_whole_clickable);

            case 30:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_medium_whole_clickable);

            case 20:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_small_whole_clickable);

            default:
                return false;
        }
    }


    public static boolean loadAdByFormat(final Activity activity, final LinearLayout layout, final String pid, final String adState) {
        final int adFormat;
        // Uses the same code table as loadAdFromJson but reads it from preferences. An unstored
        // format reads as -1 and returns false, while a failed preference read yields 1.
        adFormat = getAdFormat(activity, adState);
        switch (adFormat) {
            case 1:
                // The banner size comes from the stored banner type. When none is stored it reads
                // -1, which getBannerType turns into 320x50.
                return loadStandardBanner(activity,layout, pid, getBannerType(getBannerTypePref(activity,adState)));

            case 2:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_small);

            case 3:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_medium);

            case 4:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_large);

            case 5:
                return loadNativeAd(activity, layout, pid, getRandomNativeLayoutId());

            case 6:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_just_large_banner);

            case 7:
            case 40:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_large_whole_clickable);

            case 30:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_medium_whole_clickable);

            case 20:
                return loadNativeAd(activity, layout, pid, R.layout.t_native_small_whole_clickable);

            default:
                return false;
        }
    }

    public static boolean loadNativeAd(final Activity activity, final LinearLayout layout, final String pid, final int adLayoutId) {
        // Works in two steps: the request returns a response id, and showNativeAd then renders it
        // into an AdHolder built from adLayoutId inside layout.
        TapsellPlus.requestNativeAd(activity, pid, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                super.response(tapsellPlusAdModel);
                // The box is made visible before the ad is shown, and hidden again if the show
                // reports an error.
                layout.setVisibility(View.VISIBLE);
                final AdHolder adHolder = TapsellPlus.createAdHolder(activity, layout, adLayoutId);
                TapsellPlus.showNativeAd(activity, tapsellPlusAdModel.getResponseId(), adHolder, new AdShowListener() {
                    @Override
                    public void onError(TapsellPlusErrorModel tapsellPlusError) {
                        super.onError(tapsellPlusError);
                        layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.onOpened(tapsellPlusAdModel);
                    }
                });
            }

            @Override
            public void error(@NonNull String s) {
                // A failed request hides the box.
                layout.setVisibility(View.GONE);
            }
        });
        // Returns true as soon as the request is sent; the result arrives only through the
        // callbacks.
        return true;
    }

    public static boolean loadStandardBanner(final Activity activity, final LinearLayout layout, final String pid, final TapsellPlusBannerType bannerType) {
        // Follows the same request-then-show pattern as loadNativeAd, but the SDK renders the
        // banner straight into layout at the given size.
        TapsellPlus.requestStandardBannerAd(activity, pid, bannerType, new AdRequestCallback() {
            @Override
            public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                super.response(tapsellPlusAdModel);
                layout.setVisibility(View.VISIBLE);
                TapsellPlus.showStandardBannerAd(activity, tapsellPlusAdModel.getResponseId(), layout, new AdShowListener() {
                    @Override
                    public void onError(TapsellPlusErrorModel tapsellPlusError) {
                        super.onError(tapsellPlusError);
                        layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.onOpened(tapsellPlusAdModel);
                    }
                });
            }

            @Override
            public void error(@NonNull String s) {
                layout.setVisibility(View.GONE);
            }
        });
        return true;
    }

    //======= main preferences  =======//

    static String getAdUnitId(Context context, String adState) {
        try {
            // The unit id key is the state key with "ad_state" replaced; for example,
            // "ad_state_banner_profile" becomes "ad_unit_id_banner_profile". A missing key gives
            // null, and a null adState throws inside the try and also gives null.
            final String key = adState.replace("ad_state", "ad_unit_id");
            SharedPreferences preferences;
            preferences = context.getSharedPreferences("adMngr", MODE_PRIVATE);
            return preferences.getString(key, null);
        } catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
    }

    public static int getNativeLayoutId(int adFormat) {
        // Uses the same code table as the load methods but returns a layout id. Code 1 and unknown
        // codes give -1, which is not a layout id.
        switch (adFormat) {

            case 2:
                return R.layout.t_native_small;

            case 3:
                return R.layout.t_native_medium;

            case 4:
                return R.layout.t_native_large;

            case 5:
                return getRandomNativeLayoutId();

            case 6:
                return R.layout.t_native_just_large_banner;

            case 7:
            case 40:
                return R.layout.t_native_large_whole_clickable;

            case 30:
                return R.layout.t_native_medium_whole_clickable;

            case 20:
                return R.layout.t_native_small_whole_clickable;

            default:
                return -1;
        }
    }

    public static int getStoryLayoutId(int storyType) {
        // Only story type 101 gets the center-and-button-clickable layout; every other value uses
        // the normal story layout.
        if(storyType == 101) {
            return R.layout.t_native_story_center_and_button_clickable;
        } else
            return R.layout.t_native_story_normal;
    }

    private static int getRandomNativeLayoutId() {
        final int[] layoutIds = {R.layout.t_native_small, R.layout.t_native_medium, R.layout.t_native_large};
        // Picks small, medium or large with equal chance on each call, so the same position may
        // get a different layout each time it is bound.
        return layoutIds[new Random().nextInt(layoutIds.length)];
    }


    private static int getAdFormat(Context context, String adState) {
        try {
            // The key is built like the unit id, with "ad_state" replaced by "ad_format". A
            // missing key gives -1, which every format switch treats as no ad; an exception gives
            // 1, a standard banner.
            final String key = adState.replace("ad_state", "ad_format");
            SharedPreferences preferences;
            preferences = context.getSharedPreferences("adMngr", MODE_PRIVATE);
            return preferences.getInt(key, -1);
        } catch (Exception e) {
            Logger.recordException(e);
            return 1;
        }
    }

    public static TapsellPlusBannerType getBannerType(int input) {
        // Codes 0 to 7 map to fixed sizes. Anything else, including the -1 from getBannerTypePref,
        // falls back to 320x50.
        switch (input) {
            case 0:
                return TapsellPlusBannerType.BANNER_320x50;
            case 1:
                return TapsellPlusBannerType.BANNER_320x90;
            case 2:
                return TapsellPlusBannerType.BANNER_320x100;
            case 3:
                return TapsellPlusBannerType.BANNER_250x250;
            case 4:
                return TapsellPlusBannerType.BANNER_300x250;
            case 5:
                return TapsellPlusBannerType.BANNER_468x60;
            case 6:
                return TapsellPlusBannerType.BANNER_728x90;
            case 7:
                return TapsellPlusBannerType.BANNER_160x600;
            default:
                return TapsellPlusBannerType.BANNER_320x50;
        }
    }

    private static int getBannerTypePref(Context context, String adState) {
        try {
            // The key is built with "ad_banner_type" in place of "ad_state"; a missing key and a
            // failed read both give -1.
            final String key = adState.replace("ad_state", "ad_banner_type");
            SharedPreferences preferences;
            preferences = context.getSharedPreferences("adMngr", MODE_PRIVATE);
            return preferences.getInt(key, -1);
        } catch (Exception e) {
            Logger.recordException(e);
            return -1;
        }
    }


    // A stored value wins; otherwise each ad state has its own default.
    static int getAdType(Context context, String adState) {
        try {
            final String key = "adMngr";
            SharedPreferences preferences;
            preferences = context.getSharedPreferences(key, MODE_PRIVATE);
            // 1000 marks "not stored", so a stored 1000 cannot be told apart from a missing value
            // and falls through to the defaults.
            final int adType = preferences.getInt(adState, 1000);
            if (adType != 1000)
                return adType;
            else
                switch (adState) {
                    // Interstitial states and main page banners default to 1, the Papad path.
                    case "ad_state_interstitial_other":
                    case "ad_state_interstitial_article":
                    case "ad_state_interstitial_picture":
                    case "ad_state_interstitial_profile":
                    case "ad_state_interstitial_user_list":

                    case "ad_state_banner_main_page_pictures":
                    case "ad_state_banner_main_page_pictures_first_ad_position":
                    case "ad_state_banner_main_page_recipes":
                    case "ad_state_banner_main_page_recipes_first_ad_position":
                        return 1;

                    case "ad_state_banner_chibepazam_page_recipes":
                    case "ad_state_banner_chibepazam_page_recipes_first_ad_position":

                    case "ad_state_banner_recipe_1":
                    case "ad_state_banner_recipe_2":
                    case "ad_state_banner_recipe_3":
                    case "ad_state_banner_picture_1":
                    case "ad_state_banner_picture_2":
                    case "ad_state_banner_article_1":
                    case "ad_state_banner_article_2":

                    case "ad_state_banner_other_pages":
                    case "ad_state_banner_profile":
                    case "ad_state_banner_all_type_list":
                        return 1;

                    case "ad_state_banner_search_page_pictures_first_ad_position":
                    case "ad_state_banner_search_page_recipes_first_ad_position":
                    case "ad_state_banner_search_page_articles_first_ad_position":
                    case "ad_state_banner_inner_page_pictures_first_ad_position":
                    case "ad_state_banner_inner_page_recipes_first_ad_position":
                    case "ad_state_banner_inner_page_articles_first_ad_position":
                        // First-ad-position keys on search and inner pages default to -1. That is
                        // neither type 1 nor 2, so loadAdIntoLayout would hide the box for these
                        // keys.
                        return -1;

                    case "ad_state_banner_main_page_pictures_items_between_ads":
                    case "ad_state_banner_search_page_pictures_items_between_ads":
                    case "ad_state_banner_search_page_recipes_items_between_ads":
                    case "ad_state_banner_search_page_articles_items_between_ads":
                    case "ad_state_banner_inner_page_pictures_items_between_ads":
                    case "ad_state_banner_inner_page_articles_items_between_ads":
                    case "ad_state_banner_inner_page_recipes_items_between_ads":
                        // Items-between-ads keys get counts rather than ad types through the same
                        // lookup: 10 here and 5 below.
                        return 10;

                    case "ad_state_banner_main_page_recipes_items_between_ads":
                    case "ad_state_banner_chibepazam_page_recipes_items_between_ads":
                        return 5;
                }

            // Any state not listed defaults to 0, which turns interstitials and banners off.
            return 0;
        } catch (Exception e) {
            Logger.recordException(e);
            // Errors also give 0, so a failed read shows no ad.
            return 0;
        }
    }



    //======= main preferences  =======//



    //======= bind ad  =======//



    public static void bindBannerAd(final AdViewHolder holder, final int position, final SparseArray sparseArray, final Activity activity, String pid) {
        try {
            // sparseArray keeps one BannerAdView per adapter position, so a rebound row reuses the
            // loaded view instead of requesting a new one.
            if (sparseArray.get(position) != null) {
                try {
                    // A view can have only one parent, so the cached banner is detached from the
                    // row it was last bound to before it is added here; otherwise addView would
                    // throw.
                    if (((BannerAdView) sparseArray.get(position)).getParent() != null) {
                        ((ViewGroup) ((BannerAdView) sparseArray.get(position)).getParent()).removeView((View) sparseArray.get(position));
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
                // A recycled row's box may still hold another position's ad, so it is cleared
                // first.
                holder.adBox.removeAllViews();
                holder.adBox.addView((View) sparseArray.get(position));
            } else {
                final BaseView bannerAdView;
                bannerAdView = new BannerAdView(activity, pid);
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onNoAd() {
                        holder.adBox.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNoNetwork() {
                        holder.adBox.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        holder.adBox.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        holder.adBox.setVisibility(View.VISIBLE);
                    }
                });
                // The view is cached before its result arrives, so a rebind reuses it whether or
                // not it has loaded yet.
                sparseArray.put(position, bannerAdView);
                holder.adBox.removeAllViews();
                holder.adBox.addView(bannerAdView);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    public static void bindAdByFormat(final AdViewHolder holder, final int position, final SparseArray sparseArray, final SparseBooleanArray booleanArray, final Activity activity, String pid, String adState) {
        // Handles only TapsellPlus formats. Format 6, -1 and unknown codes match no case and bind
        // nothing, leaving the box as it was.
        final int adFormat = getAdFormat(activity, adState);
        switch (adFormat) {
            case 2:
                bindNativeAd(holder, position, sparseArray, booleanArray, activity, pid, R.layout.t_native_small);
                break;
            case 1:
                bindStandardBanner(holder, position, sparseArray, booleanArray, activity, pid, adState);
                break;

            case 3:
                bindNativeAd(holder, position, sparseArray, booleanArray, activity, pid, R.layout.t_native_medium);
                break;

            case 4:
                bindNativeAd(holder, position, sparseArray, booleanArray, activity, pid, R.layout.t_native_large);
                break;

            case 5:
                bindNativeAd(holder, position, sparseArray, booleanArray, activity, pid, getRandomNativeLayoutId());
                break;

            case 7:
            case 40:
                bindNativeAd(holder, position, sparseArray, booleanArray, activity, pid, R.layout.t_native_large_whole_clickable);
                break;

            case 30:
                bindNativeAd(holder, position, sparseArray, booleanArray, activity, pid, R.layout.t_native_medium_whole_clickable);
                break;

            case 20:
                bindNativeAd(holder, position, sparseArray, booleanArray, activity, pid, R.layout.t_native_small_whole_clickable);
                break;
        }
    }

    public static void bindStandardBanner(final AdViewHolder holder, final int position, final SparseArray sparseArray, final SparseBooleanArray booleanArray, final Activity activity, String pid, String adState) {
        try {
            // Here sparseArray holds response id strings, not views; a stored id is shown again in
            // the cleared box without a new request.
            if (sparseArray.get(position) != null) {
                holder.adBox.removeAllViews();
                TapsellPlus.showStandardBannerAd(activity, (String) sparseArray.get(position), holder.adBox, new AdShowListener() {
                    @Override
                    public void onError(TapsellPlusErrorModel tapsellPlusError) {
                        super.onError(tapsellPlusError);
                    }
                });
            } else if (!booleanArray.get(position)) {
                // booleanArray marks positions whose request has already been sent, so a row
                // rebound while that request is pending does not send a second one.
                TapsellPlus.requestStandardBannerAd(activity, pid, AdManager.getBannerType(AdManager.getBannerTypePref(activity,adState)), new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
                        // Stores the id for later binds, then shows the ad in the box of the
                        // holder that made the request.
                        sparseArray.put(position, tapsellPlusAdModel.getResponseId());
                        holder.adBox.removeAllViews();
                        TapsellPlus.showStandardBannerAd(activity, tapsellPlusAdModel.getResponseId(), holder.adBox, new AdShowListener() {
                            @Override
                            public void onError(TapsellPlusErrorModel tapsellPlusError) {
                                super.onError(tapsellPlusError);
                            }
                        });
                    }

                    @Override
                    public void error(@NonNull String s) {

                    }
                });
                // The flag is set right after sending and is never cleared, so a position whose
                // request failed is not requested again and stays empty.
                booleanArray.put(position, true);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    private static void bindNativeAd(final AdViewHolder holder, final int position, final SparseArray sparseArray, final SparseBooleanArray booleanArray, final Activity activity, String pid, int layoutId) {
        try {
            // Caches the same way as bindStandardBanner: a stored response id is rendered again
            // into a fresh AdHolder built from layoutId.
            if (sparseArray.get(position) != null) {
                holder.adBox.removeAllViews();
                AdHolder adHolder = TapsellPlus.createAdHolder(activity, holder.adBox, layoutId);
                TapsellPlus.showNativeAd(activity, (String) sparseArray.get(position), adHolder, new AdShowListener() {
                    @Override
                    public void onError(TapsellPlusErrorModel tapsellPlusError) {
                        super.onError(tapsellPlusError);
                    }
                });
            } else if (!booleanArray.get(position)) {
                // The request is sent only once per position, with the same flag rule as
                // bindStandardBanner.
                TapsellPlus.requestNativeAd(activity, pid, new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
                        sparseArray.put(position, tapsellPlusAdModel.getResponseId());
                        holder.adBox.removeAllViews();
                        AdHolder adHolder = TapsellPlus.createAdHolder(activity, holder.adBox, layoutId);
                        TapsellPlus.showNativeAd(activity, tapsellPlusAdModel.getResponseId(), adHolder, new AdShowListener() {
                            @Override
                            public void onError(TapsellPlusErrorModel tapsellPlusError) {
                                super.onError(tapsellPlusError);
                            }
                        });
                    }

                    @Override
                    public void error(@NonNull String s) {

                    }
                });
                booleanArray.put(position, true);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
    //======= bind ad  =======//


    //======= init sdk =======//


    public static void initAdSdk(Context context) {
        try {
            // Initializes the Papad SDK first, then sets the user id: the logged-in user's hid, or
            // null when logged out.
            PapadSDK.initialize(context, "YOUR_PAPAD_APP_KEY");

            if (UserSession.isLoggedIn(context)) {
                PapadSDK.setU(context, UserSession.getHid(context));
            } else {
                PapadSDK.setU(context, null);
            }

            // Market and primary colour are set after initialize. Color.parseColor throws on a
            // malformed string, and that exception is caught below.
            PapadSDK.setReleasedMarket(context, AppConfig.MARKET);
            PapadSDK.setPrimaryColor(context, Color.parseColor("#c44d47"));
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    public static void initTapsell(Context context) {
        try {
            // Initialization is asynchronous. Consent is set only in the success callback, while a
            // failure is only logged with the network name and error message.
            TapsellPlus.initialize(context, "YOUR_TAPSELL_PLUS_APP_ID", new TapsellPlusInitListener() {
                @Override
                public void onInitializeSuccess(AdNetworks adNetworks) {
                    try {
                        TapsellPlus.setGDPRConsent(context, true);
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                    Logger.logTagged("onInitializeSuccess", adNetworks.name());
                }

                @Override
                public void onInitializeFailed(AdNetworks adNetworks, AdNetworkError adError) {
                    Logger.logTag("onInitializeFailed", "ad network: " + adNetworks.name() + ", error: " + adError.getErrorMessage());

                }
            });
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    //======= init sdk =======//
}
