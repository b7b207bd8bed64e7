/*
 * Shows the pictures users sent for one recipe, fetched from the server as one whole list; each
 * row has the picture, its name, its sender and a heart. PicsLoadTask fills items and builds
 * favourites from the hids whose heart is on in "otPicfavPref". It hands both lists to
 * PicsAdapter, which toggles a heart by changing favourites and prefs together. Scrolling to the
 * last row starts PicsMoreLoadTask when hasMore is true, guarded by isLoadingMore. Leaving with at
 * least one favourite while online starts FavSyncTask. The adapter holds items and favourites by
 * reference, so after it exists they are changed in place, never replaced.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_OtPics_F extends Activity implements AbsListView.OnScrollListener {
    String itemId;
    Typeface typeface;
    ArrayList<HashMap<String, String>> items;
    PicsAdapter adapter;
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

        itemId = getIntent().getExtras().getString("id");
        String itemName = getIntent().getExtras().getString("nme");

        //init global typeface
        typeface = AppUtils.getFontTypeFace(getApplicationContext());

        // prefs is opened before the load starts because PicsLoadTask.onPostExecute reads it to
        // build favourites.
        prefs = getSharedPreferences("otPicfavPref", MODE_PRIVATE);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(typeface);
        tv_title.setText(itemName);

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        listView = findViewById(R.id.listview_otpics);
        loadingMoreView = findViewById(R.id.tv_loading_more);
        loadingMoreView.setTypeface(typeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new PicsLoadTask(Ac_OtPics_F.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new PicsLoadTask(Ac_OtPics_F.this).execute();

        findViewById(R.id.rel_acbar_back).setOnClickListener(new PicsBackClick(Ac_OtPics_F.this));

    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first, and the sync still starts afterwards. An exception,
        // such as favourites being null because the list never loaded, is swallowed so that back
        // always works.
        super.onBackPressed();
        try {
            if (favourites.size() != 0 && NetworkUtils.isOnline(getApplicationContext())) {
                ArrayList<String> otpicIds = new ArrayList<String>();
                for (int i = 0; i < items.size(); i++) {
                    // The hids of every shown picture are sent, not only the favourite ones,
                    // together with the favourites list.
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
        // This runs on every scroll state change. It loads more only when the last visible row is
        // the list's last row and is not row 0. For example, with 20 items a last visible index of
        // 19 starts a load at offset 20.
        int listViewLastVisibleItemIndex = listView.getLastVisiblePosition();
        try {
            if (hasMore && (listViewLastVisibleItemIndex != 0 && listViewLastVisibleItemIndex == items.size() - 1 && !isLoadingMore)) {

                // When offline nothing happens and isLoadingMore stays false, so a later scroll
                // tries again.
                if (NetworkUtils.isOnline(getApplicationContext())) {
                    loadingMoreView.setVisibility(View.VISIBLE);
                    isLoadingMore = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new PicsMoreLoadTask(Ac_OtPics_F.this, items.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new PicsMoreLoadTask(Ac_OtPics_F.this, items.size()).execute();
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    /**
     * Reads the pictures sent for the recipe itemId (the legacy recipe-steps list, one page) and
     * shows them; the hearts kept in "otPicfavPref" are listed in favourites.
     */
    static class PicsLoadTask extends AsyncTask<Void, Void, Boolean> {
        final Ac_OtPics_F activity;
        final ArrayList<HashMap<String, String>> loaded = new ArrayList<>();

        PicsLoadTask(Ac_OtPics_F activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The recipe id replaces the @rec_hid placeholder in the address.
                JSONObject json = JSONParser.get("https://api.cookbook.example/310/pic/recipe-steps/@rec_hid".replace("@rec_hid", activity.itemId),
                        null, false, activity.getApplicationContext());
                // Success needs "success" equal to 1 and loadPictures returning true. A missing
                // key throws, and the catch turns that into false.
                return json.getInt("success") == 1
                        && Helper.loadPictures(activity.getApplicationContext(), json.getJSONArray("pictures"), loaded, new HashMap<String, Boolean>());
            } catch (Exception e) {
                Logger.logSilently(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The loading panel is hidden before the success check, so it also goes away on
            // failure.
            activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
            if (!success) {
                Toast.makeText(activity.getApplicationContext(), "خطا در دریافت اطلاعات", Toast.LENGTH_LONG).show();
                return;
            }
            activity.items = loaded;
            // the list comes whole, so there is no next page
            activity.hasMore = false;
            activity.favourites = favouritesOf(activity.prefs, loaded);
            activity.adapter = new PicsAdapter(activity, activity.items, activity.favourites, activity.prefs, activity.typeface, activity.displayOptions);
            activity.listView.setAdapter(activity.adapter);
            activity.listView.setOnScrollListener(activity);
        }

        /**
         * This returns the hids whose preference is true, in list order; a hid that appears twice
         * in the list is added twice.
         */
        static ArrayList<String> favouritesOf(SharedPreferences prefs, ArrayList<HashMap<String, String>> pictures) {
            ArrayList<String> favourites = new ArrayList<>();
            for (HashMap<String, String> picture : pictures)
                if (prefs.getBoolean(picture.get("hid"), false))
                    favourites.add(picture.get("hid"));
            return favourites;
        }
    }

    /**
     * Reads the list again and adds the pictures after offset.
     */
    static class PicsMoreLoadTask extends PicsLoadTask {
        /**
         * offset is the item count at the moment the scroll started this load.
         */
        final int offset;

        PicsMoreLoadTask(Ac_OtPics_F activity, int offset) {
            super(activity);
            this.offset = offset;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            activity.loadingMoreView.setVisibility(View.GONE);
            activity.isLoadingMore = false;
            // The whole list is read again and only the entries past offset are appended. For
            // example, offset 20 with 25 loaded appends entries 20 to 24, while 20 or fewer loaded
            // appends nothing.
            if (success && loaded.size() > offset) {
                activity.items.addAll(loaded.subList(offset, loaded.size()));
                // favourites is cleared and refilled in place, not replaced, because PicsAdapter
                // holds this same list object.
                activity.favourites.clear();
                activity.favourites.addAll(favouritesOf(activity.prefs, activity.items));
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The rows: the picture, its name and sender, and a heart kept in prefs by picture hid. A tap
     * on the heart adds the picture to favourites or takes it out.
     */
    static class PicsAdapter extends BaseAdapter {
        final Activity activity;
        final ArrayList<HashMap<String, String>> items;
        final ArrayList<String> favourites;
        final SharedPreferences prefs;
        final Typeface typeface;
        final DisplayImageOptions displayOptions;

        PicsAdapter(Activity activity, ArrayList<HashMap<String, String>> items, ArrayList<String> favourites,
                    SharedPreferences prefs, Typeface typeface, DisplayImageOptions displayOptions) {
            this.activity = activity;
            this.items = items;
            this.favourites = favourites;
            this.prefs = prefs;
            this.typeface = typeface;
            this.displayOptions = displayOptions;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(activity).inflate(R.layout.b_otpic, parent, false);
            // The listener below captures this hid, so a recycled row's heart always acts on the
            // picture it currently shows.
            final String hid = items.get(position).get("hid");
            TextView name = convertView.findViewById(R.id.tv_otpic_name);
            name.setText(items.get(position).get("name"));
            name.setTypeface(typeface);
            TextView sender = convertView.findViewById(R.id.tv_otpic_uname);
            sender.setText(items.get(position).get("u_name"));
            sender.setTypeface(typeface);
            ImageView picture = convertView.findViewById(R.id.img_otpic);
            // displayImage throws when the shared image loader has not been initialised. The catch
            // initialises it and tries once more.
            try {
                ImageLoader.getInstance().displayImage(items.get(position).get("url"), picture, displayOptions);
            } catch (Exception e) {
                Ac_Splash.initImageLoader(activity.getApplicationContext());
                ImageLoader.getInstance().displayImage(items.get(position).get("url"), picture, displayOptions);
            }
            final ImageView heart = convertView.findViewById(R.id.img_otpic_fav);
            // The icon follows favourites rather than prefs, so the two must be changed together,
            // as the click below does.
            heart.setImageResource(favourites.contains(hid) ? R.drawable.heart_small_on : R.drawable.heart_small_off);
            heart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ArrayList.remove(Object) takes out only the first matching hid.
                    boolean faved = !favourites.contains(hid);
                    if (faved)
                        favourites.add(hid);
                    else
                        favourites.remove(hid);
                    prefs.edit().putBoolean(hid, faved).apply();
                    heart.setImageResource(faved ? R.drawable.heart_small_on : R.drawable.heart_small_off);
                }
            });
            return convertView;
        }
    }

    static class PicsBackClick implements View.OnClickListener {
        final Activity activity;

        PicsBackClick(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.onBackPressed();
        }
    }
}
