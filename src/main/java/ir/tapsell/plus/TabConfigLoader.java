/*
 * Loads the tab layout for one page type off the main thread and hands tab types, urls, names, a
 * default index and an off-screen limit to a listener. doInBackground calls parseTabs. parseTabs
 * takes cached JSON or calls fetchConfig, fills three parallel lists, and caches freshly fetched
 * JSON with its updated_at stamp. onPostExecute then runs on the main thread: it normalizes the
 * default index and calls onTabsLoaded, or it runs clearCache, which reports onLoadFailed. The
 * fields carry results from the background step to onPostExecute, relying on AsyncTask running
 * them in that order.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabConfigLoader extends AsyncTask<String, String, String> {
    private Context context;
    /**
     * -1 means no override; any other value replaces the server's defindex before onPostExecute
     * range-checks it.
     */
    int forcedIndex;
    TabLoadListener listener;
    /**
     * types, names and urls are parallel lists, so the same index in each describes one tab.
     */
    ArrayList names;
    int pageType;
    ArrayList types;
    ArrayList urls;
    /**
     * Placeholder values substituted for page types 7 (hashtag), 3 (recHid) and 8 (searchTerm).
     */
    String hashtag = null;
    String recHid = null;
    String searchTerm = null;
    /**
     * Cleared on any failure, which makes onPostExecute drop even partly filled lists.
     */
    boolean valid = true;
    /**
     * Set false when the config came from the cache, so that copy is not rewritten.
     */
    boolean shouldCache = true;
    int defaultIndex = 0;
    int offScreenLimit = 1;

    public TabConfigLoader(Context context, int type, TabLoadListener listener) {
        // With null placeholders, page types 7, 3 and 8 throw NullPointerException inside
        // String.replace, which parseTabs catches as an invalid load.
        this(context, type, listener, -1, null, null, null);
    }

    protected String parseTabs(String... strArr) {
        try {
            SharedPreferences sharedPreferencesR = PrefsProvider.getSharedPreferences_UI_Properties(this.context);
            SharedPreferences sharedPreferencesQ = PrefsProvider.getCachePreferences(this.context);
            String strFetchConfig = null;
            if (sharedPreferencesR.getInt(buildCacheKey(this.context, "s_tluabpt", this.pageType), 0) > sharedPreferencesR.getInt(buildCacheKey(this.context, "s_tlsuabpt", this.pageType), 0) || this.pageType >= 100) {
                strFetchConfig = fetchConfig();
            } else {
                String stringCacheKey = buildCacheKey(this.context, "s_tsibpt", this.pageType);
                String strString = sharedPreferencesQ.getString(stringCacheKey, null);
                // A cache miss still falls back to a fetch.
                if (strString != null) {
                    this.shouldCache = false;
                    strFetchConfig = strString;
                } else {
                    strFetchConfig = fetchConfig();
                }
            }
            // A null config means the fetch failed.
            if (strFetchConfig == null) {
                this.valid = false;
                return null;
            }
            JSONObject jSONObject = new JSONObject(strFetchConfig);
            // The server's code field must be 200. A missing code throws JSONException, which is
            // caught below.
            if (jSONObject.getInt("code") != 200) {
                this.valid = false;
                return null;
            }
            int i = jSONObject.has("updated_at") ? jSONObject.getInt("updated_at") : -1;
            if (jSONObject.has("defindex")) {
                this.defaultIndex = jSONObject.getInt("defindex");
            } else {
                // -1 marks a missing server index; onPostExecute later turns it into 0.
                this.defaultIndex = -1;
            }
            if (jSONObject.has("off_screen_limit")) {
                this.offScreenLimit = jSONObject.getInt("off_screen_limit");
            } else {
                this.offScreenLimit = 1;
            }
            int i2 = this.forcedIndex;
            if (i2 != -1) {
                this.defaultIndex = i2;
            }
            JSONArray jSONArray2 = jSONObject.getJSONArray("tabs");
            int i3 = 0;
            // Page type 7 substitutes the hashtag in names and urls; 8 the search term and 3 the
            // recHid, both in urls only. Other types copy entries verbatim.
            if (this.pageType == 7) {
                for (int i4 = 0; i4 < jSONArray2.length(); i4++) {
                    JSONObject jSONObject2 = jSONArray2.getJSONObject(i4);
                    this.types.add(Integer.valueOf(jSONObject2.getInt("tab_type")));
                    this.names.add(jSONObject2.getString("name").replace("@hashtag", this.hashtag));
                    this.urls.add(jSONObject2.getString("url").replace("@hashtag", this.hashtag));
                }
            } else {
                int i5 = this.pageType;
                if (i5 == 8) {
                    while (i3 < jSONArray2.length()) {
                        JSONObject jSONObject3 = jSONArray2.getJSONObject(i3);
                        this.types.add(Integer.valueOf(jSONObject3.getInt("tab_type")));
                        this.names.add(jSONObject3.getString("name"));
                        this.urls.add(jSONObject3.getString("url").replace("@search_term", this.searchTerm));
                        i3++;
                    }
                } else if (i5 == 3) {
                    while (i3 < jSONArray2.length()) {
                        JSONObject jSONObject4 = jSONArray2.getJSONObject(i3);
                        this.types.add(Integer.valueOf(jSONObject4.getInt("tab_type")));
                        this.names.add(jSONObject4.getString("name"));
                        this.urls.add(jSONObject4.getString("url").replace("@rec_hid", this.recHid));
                        i3++;
                    }
                } else {
                    while (i3 < jSONArray2.length()) {
                        JSONObject jSONObject5 = jSONArray2.getJSONObject(i3);
                        this.types.add(Integer.valueOf(jSONObject5.getInt("tab_type")));
                        this.names.add(jSONObject5.getString("name"));
                        this.urls.add(jSONObject5.getString("url"));
                        i3++;
                    }
                }
            }
            // A config that came from the cache returns here without being written back.
            if (!this.shouldCache) {
                return null;
            }
            sharedPreferencesQ.edit().putString(buildCacheKey(this.context, "s_tsibpt", this.pageType), strFetchConfig).apply();
            // Stores the config's updated_at beside the cached JSON, so a stamp of 42 under this
            // key is compared against the first key on the next load.
            sharedPreferencesR.edit().putInt(buildCacheKey(this.context, "s_tlsuabpt", this.pageType), i).apply();
            return null;
        } catch (Exception e) {
            Logger.recordException(e);
            this.valid = false;
            return null;
        }
    }

    public TabConfigLoader(Context context, int type, TabLoadListener listener, int forcedIndex, String hashtag, String recHid, String searchTerm) {
        this.context = context;
        this.pageType = type;
        this.listener = listener;
        this.forcedIndex = forcedIndex;
        this.hashtag = hashtag;
        this.recHid = recHid;
        this.searchTerm = searchTerm;
        this.urls = new ArrayList();
        this.names = new ArrayList();
        this.types = new ArrayList();
    }

    /**
     * Keys combine prefix, page type, a fixed 353 segment and the login state. For example, prefix
     * s_tsibpt, page 7 and a logged-in user give s_tsibpt_7_353_true, so logged-in and logged-out
     * users keep separate caches.
     */
    public static String buildCacheKey(Context context, String str, int key) {
        return str + "_" + key + "_353_" + UserSession.isLoggedIn(context);
    }

    private String fetchConfig() {
        String str;
        try {
            // The page type fills the template's @page_type slot, so page 8 requests a path ending
            // in tabs/8.
            String strReplace = "https://api.app-service.example/v1/config/tabs/@page_type".replace("@page_type", "" + this.pageType);
            HashMap<String, String> map = new HashMap<>();
            if (UserSession.isLoggedIn(this.context)) {
                str = "1";
            } else {
                str = "0";
            }
            // isul sends "1" for a logged-in user and "0" otherwise.
            map.put("isul", str);
            return HttpHelper.getRawString(strReplace, map, this.context.getApplicationContext());
        } catch (Exception e) {
            // Returning null here makes parseTabs mark the load invalid.
            Logger.recordException(e);
            return null;
        }
    }

    /**
     * Removing both the cached JSON and its stamp makes the next load fetch, whatever the first
     * key holds, and the listener then learns of the failure.
     */
    private void clearCache() {
        PrefsProvider.getCachePreferences(this.context).edit().remove(buildCacheKey(this.context, "s_tsibpt", this.pageType)).apply();
        PrefsProvider.getSharedPreferences_UI_Properties(this.context).edit().remove(buildCacheKey(this.context, "s_tlsuabpt", this.pageType)).apply();
        this.listener.onLoadFailed();
    }

    @Override // android.os.AsyncTask
    protected String doInBackground(String[] p0) {
        return parseTabs(p0);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(String result) {
        try {
            // An empty tab list counts as a failure, even when the response was otherwise valid.
            if (this.valid && !this.urls.isEmpty()) {
                // Neither a forced index nor a server index gives tab 0.
                if (this.forcedIndex == -1 && this.defaultIndex == -1) {
                    this.defaultIndex = 0;
                }
                int i = this.defaultIndex;
                // Out-of-range indexes fall back to 0. For example, forcedIndex 4 or defindex 5
                // with two tabs both select tab 0.
                if (i < 0 || i >= this.urls.size()) {
                    this.defaultIndex = 0;
                }
                this.listener.onTabsLoaded(this.types, this.urls, this.names, this.defaultIndex, this.offScreenLimit);
                return;
            }
            clearCache();
        } catch (Exception e) {
            clearCache();
            Logger.recordException(e);
        }
    }
}
