/*
 * Shows the pictures one user sent, reusing the row adapter and favourite handling of Ac_OtPics_F,
 * but paged from the server. PicsLoadTaskU fetches the user's profile and finds the first tab
 * whose tab_type is 200, 201 or 208. It then fetches that tab's url with the user hid and offset
 * filled in, and more records whether another page follows. Scrolling to the last row starts
 * PicsMoreLoadTaskU with the current item count as offset. Its page is appended in place to items
 * and favourites, which PicsAdapterU shares.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_OtPics_U extends Activity implements AbsListView.OnScrollListener {
    String userHid;
    Typeface typeface;
    ArrayList<HashMap<String, String>> items;
    PicsAdapterU adapter;
    TextView loadingMoreView;
    boolean isLoadingMore = false;
    ListView listView;
    DisplayImageOptions displayOptions;
    boolean hasMore = true;
    ArrayList<String> favourites;
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_otpics);

        Ac_Splash.initActivity(this);

        //custom display options
        displayOptions = Ac_Splash.buildDisplayOptions(R.drawable.menu_guestuser, R.drawable.menu_guestuser, R.drawable.menu_guestuser);

        userHid = getIntent().getExtras().getString("hid");
        String userName = getIntent().getExtras().getString("uname");

        //init global typeface
        typeface = AppUtils.getFontTypeFace(getApplicationContext());

        // This is the same preference file Ac_OtPics_F uses, so a heart set on either screen shows
        // on the other.
        prefs = getSharedPreferences("otPicfavPref", MODE_PRIVATE);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(typeface);
        tv_title.setText("عکس های ارسالی " + userName);

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        listView = findViewById(R.id.listview_otpics);
        loadingMoreView = findViewById(R.id.tv_loading_more);
        loadingMoreView.setTypeface(typeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new PicsLoadTaskU(Ac_OtPics_U.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new PicsLoadTaskU(Ac_OtPics_U.this).execute();

        findViewById(R.id.rel_acbar_back).setOnClickListener(new PicsBackClickU(Ac_OtPics_U.this));

    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first. An exception, such as favourites still null after a
        // failed first load, is swallowed so back always works.
        super.onBackPressed();
        try {
            if (favourites.size() != 0 && NetworkUtils.isOnline(getApplicationContext())) {
                ArrayList<String> otpicIds = new ArrayList<String>();
                for (int i = 0; i < items.size(); i++) {
                    otpicIds.add(items.get(i).get("hid"));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new FavSyncTask(getApplicationContext(), otpicIds, favourites).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new FavSyncTask(getApplicationContext(), otpicIds, favourites).execute();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int listViewLastVisibleItemIndex = listView.getLastVisiblePosition();
        try {
            // hasMore holds the more flag of the last page read; once that flag is false,
            // scrolling stops loading pages.
            if (hasMore && (listViewLastVisibleItemIndex != 0 && listViewLastVisibleItemIndex == items.size() - 1 && !isLoadingMore)) {

                if (NetworkUtils.isOnline(getApplicationContext())) {
                    loadingMoreView.setVisibility(View.VISIBLE);
                    // isLoadingMore is set before the task starts and cleared only in
                    // PicsMoreLoadTaskU.onPostExecute, so only one page is ever in flight.
                    isLoadingMore = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new PicsMoreLoadTaskU(Ac_OtPics_U.this, items.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new PicsMoreLoadTaskU(Ac_OtPics_U.this, items.size()).execute();
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    /**
     * Reads the page at offset of the pictures the user sent: the list the user's profile names as
     * its pictures tab (tab types 200, 201, 208, as Ac_UP shows them).
     */
    static class PicsLoadTaskU extends AsyncTask<Void, Void, Boolean> {
        final Ac_OtPics_U activity;
        final int offset;
        final ArrayList<HashMap<String, String>> loaded = new ArrayList<>();
        boolean more;

        PicsLoadTaskU(Ac_OtPics_U activity) {
            // The first page starts at offset 0.
            this(activity, 0);
        }

        PicsLoadTaskU(Ac_OtPics_U activity, int offset) {
            this.activity = activity;
            this.offset = offset;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JSONObject profile = HttpHelper.getJson("https://api.cooking-app.example/v1/user/get-profile/@hid".replace("@hid", activity.userHid),
                        null, activity.getApplicationContext());
                if (profile.getInt("code") != 200)
                    return false;
                JSONArray tabs = profile.getJSONArray("tabs");
                // Only the first matching tab is used, since the loop returns inside it. If no tab
                // matches, the result is true with an empty list and more false, so the screen
                // shows nothing and never pages.
                for (int i = 0; i < tabs.length(); i++) {
                    int type = Integer.parseInt(tabs.getJSONObject(i).getString("tab_type"));
                    if (type == 200 || type == 201 || type == 208) {
                        // Both placeholders in the tab's url are filled in. For example, after 20
                        // rows the next request carries offset 20.
                        String url = tabs.getJSONObject(i).getString("url").replace("@user_hid", activity.userHid)
                                .replace("@offset", String.valueOf(offset));
                        JSONObject json = HttpHelper.getJson(url, null, activity.getApplicationContext());
                        if (json.getInt("code") != 200)
                            return false;
                        JSONArray pictures = json.getJSONArray("pictures");
                        // more needs a next_url key and a non-empty page, so an empty page ends
                        // paging even when next_url is present.
                        more = json.has("next_url") && pictures.length() > 0;
                        return Helper.loadPictures(activity.getApplicationContext(), pictures, loaded, new HashMap<String, Boolean>());
                    }
                }
                return true;
            } catch (Exception e) {
                Logger.logSilently(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
            if (!success) {
                Toast.makeText(activity.getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
                return;
            }
            activity.items = loaded;
            activity.hasMore = more;
            // This reuses the static helper from Ac_OtPics_F to read hearts from the shared prefs.
            activity.favourites = Ac_OtPics_F.PicsLoadTask.favouritesOf(activity.prefs, loaded);
            activity.adapter = new PicsAdapterU(activity);
            activity.listView.setAdapter(activity.adapter);
            activity.listView.setOnScrollListener(activity);
        }
    }

    /** Adds the next page. */
    static class PicsMoreLoadTaskU extends PicsLoadTaskU {
        PicsMoreLoadTaskU(Ac_OtPics_U activity, int offset) {
            super(activity, offset);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            activity.loadingMoreView.setVisibility(View.GONE);
            activity.isLoadingMore = false;
            // On failure hasMore is left unchanged, so the next scroll to the bottom retries the
            // same offset.
            if (success) {
                activity.hasMore = more;
                activity.items.addAll(loaded);
                // Only the new page's favourites are appended, and earlier entries stay as they
                // were.
                activity.favourites.addAll(Ac_OtPics_F.PicsLoadTask.favouritesOf(activity.prefs, loaded));
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /** The rows of Ac_OtPics_F. */
    static class PicsAdapterU extends Ac_OtPics_F.PicsAdapter {
        PicsAdapterU(Ac_OtPics_U activity) {
            // This captures the activity's current lists, so it must be built after items and
            // favourites are set, as onPostExecute does.
            super(activity, activity.items, activity.favourites, activity.prefs, activity.typeface, activity.displayOptions);
        }
    }

    static class PicsBackClickU extends Ac_OtPics_F.PicsBackClick {
        PicsBackClickU(Ac_OtPics_U activity) {
            // This calls onBackPressed, so the favourite sync runs here too.
            super(activity);
        }
    }
}
