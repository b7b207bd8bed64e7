/*
 * Lists the items whose ids arrive in the oitemIds extra, looks each one up in the local database,
 * and shows a heart toggle per row; a tap opens the item's detail screen. onCreate starts
 * ItemFLoadTask, which stores the rows in items and wraps them in ItemFAdapter. The adapter reads
 * activity.items on every call, so items must stay the list it was built over. Hearts live in the
 * "oFavPref" preferences keyed by item id. When the detail screen returns RESULT_OK for the shared
 * request code, onActivityResult redraws the rows, and each row then reads its heart from prefs
 * again.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ir.tapsell.plus.LocalDatabase;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_OItemList_F extends Activity {
    ArrayList<HashMap<String, String>> items;
    String itemIds;
    String cpName;
    Typeface typeface;
    SlidingMenuHelper menuHelper;
    SlidingMenu slidingMenu;
    ItemFAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_oitemlist);

        Ac_Splash.initActivity(this);

        // The loading panel stays up until ItemFLoadTask.onPostExecute hides it, whatever the
        // outcome.
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        //Retrieve item ids and name from bundle
        itemIds = getIntent().getExtras().getString("oitemIds");
        cpName = getIntent().getExtras().getString("cpname");

        //init global typeface
        typeface = AppUtils.getFontTypeFace(getApplicationContext());

        // The menu is built before the load so slidingMenu exists for onMenuOpened and
        // onBackPressed.
        setupMenu();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new ItemFLoadTask(Ac_OItemList_F.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new ItemFLoadTask(Ac_OItemList_F.this).execute();

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(cpName);
        tv_title.setTypeface(typeface);
        // The title variable is reused for the sorting label, and only that label's font is set.
        tv_title = findViewById(R.id.tv_sorting);
        tv_title.setTypeface(typeface);

    }

    private void setupMenu() {
        //sliding Menu
        menuHelper = new SlidingMenuHelper(this);
        slidingMenu = menuHelper.createMenu();

        //menu Events
        findViewById(R.id.menuLogo).setOnClickListener(new ItemFMenuLogoClick(this));

        //back click event
        findViewById(R.id.rel_acbar_back).setOnClickListener(new ItemFBackClick(Ac_OItemList_F.this));
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        slidingMenu.toggle(true);
        // Returning false keeps the system options menu closed; the side menu is toggled instead.
        return false;
    }

    @Override
    public void onBackPressed() {
        // An open side menu is closed first; only a second back press finishes the screen.
        if (!slidingMenu.isMenuShowing())
            finish();
        else
            slidingMenu.toggle(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (menuHelper != null)
            menuHelper.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // adapter is null until ItemFLoadTask succeeds, so a result that arrives before then ends
        // in the empty catch.
        if (resultCode == RESULT_OK && requestCode == Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate) {

            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e){}
        }
    }

    /**
     * Reads the items named in itemIds, separated by '#' or, when no '#' is present, by ','. An
     * id the table lacks is left out.
     */
    static class ItemFLoadTask extends AsyncTask<Void, Void, Boolean> {
        final Ac_OItemList_F activity;

        ItemFLoadTask(Ac_OItemList_F activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // If any '#' is present the string is split only on '#', and commas stay inside
                // the pieces. For example, "12#40#7" gives 12, 40, 7; "12,40" gives 12, 40; a
                // single id with neither separator gives a one-element array.
                String[] ids = activity.itemIds.contains("#") ? activity.itemIds.split("#") : activity.itemIds.split(",");
                ArrayList<HashMap<String, String>> loaded = new ArrayList<>();
                // The finally closes the database whether or not getOitem throws; any exception
                // then reaches the outer catch and the task reports failure.
                LocalDatabase db = new LocalDatabase(activity.getApplicationContext());
                try {
                    for (String id : ids) {
                        HashMap item = db.getOitem(id);
                        if (item != null) {
                            // The id is stored under "id" so that ItemFAdapter can read it back as
                            // the preference key and as the extra for the detail screen.
                            item.put("id", id);
                            loaded.add(item);
                        }
                    }
                } finally {
                    db.close();
                }
                // items is replaced only after the whole loop, so a failure partway through never
                // leaves a half-filled list in place.
                activity.items = loaded;
                return true;
            } catch (Exception e) {
                Logger.recordException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                ListView listview = activity.findViewById(R.id.listview_oitems);
                // The adapter exists only after a successful load, which is why onActivityResult
                // has to tolerate it being null.
                activity.adapter = new ItemFAdapter(activity);
                listview.setAdapter(activity.adapter);
            } else {
                Ac_Splash.onDatabaseError(activity.getApplicationContext());
            }
            activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
        }
    }

    /**
     * The rows of Ac_OitemList: the name, the small picture when the item has one, and the heart
     * kept in "oFavPref" by item id. A tap opens Ac_Oitem for request 102.
     */
    static class ItemFAdapter extends BaseAdapter {
        final Ac_OItemList_F activity;
        final LayoutInflater inflater;
        final SharedPreferences prefs;

        ItemFAdapter(Ac_OItemList_F activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
            prefs = activity.getSharedPreferences("oFavPref", MODE_PRIVATE);
        }

        @Override
        public int getCount() {
            // The count is read from activity.items each time, never from a copy.
            return activity.items.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so everything below, including both click listeners, is set again
            // on every bind; otherwise a reused row would keep the previous item's state.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.b_oitem, parent, false);
            final HashMap<String, String> item = activity.items.get(position);
            final String id = item.get("id");
            // An img_url of "0" means there is no picture. Any other value, including a missing
            // key, counts as having one.
            final boolean hasPic = !"0".equals(item.get("img_url"));

            TextView title = convertView.findViewById(R.id.b_oitem_title);
            title.setText(item.get("name"));
            title.setTypeface(activity.typeface);

            if (hasPic) {
                convertView.findViewById(R.id.frame_img_left).setVisibility(View.VISIBLE);
                // The picture address is the base URL followed by hid, "_", img_url and "_vs.jpg".
                // For example, hid "a1" with img_url "5" ends in "a1_5_vs.jpg".
                ImageLoader.LoadImage(activity, (ImageView) convertView.findViewById(R.id.b_oitem_leftimg),
                        AppUtils.getImageBaseUrl() + item.get("hid") + "_" + item.get("img_url") + "_vs.jpg", R.drawable.blank, true);
            } else {
                convertView.findViewById(R.id.frame_img_left).setVisibility(View.GONE);
            }

            final ImageView star = convertView.findViewById(R.id.img_star);
            // The heart state comes from prefs on each bind and defaults to off for ids never
            // stored.
            star.setImageResource(prefs.getBoolean(id, false) ? R.drawable.heart_small_on : R.drawable.heart_small_off);
            convertView.findViewById(R.id.ll_star).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.image_click));
                    // The new state is computed from the stored value, not from the icon, so prefs
                    // stays the single source; apply writes in the background.
                    boolean faved = !prefs.getBoolean(id, false);
                    star.setImageResource(faved ? R.drawable.heart_small_on : R.drawable.heart_small_off);
                    prefs.edit().putBoolean(id, faved).apply();
                }
            });
            convertView.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Ac_Oitem.class);
                    intent.putExtra("id", id);
                    intent.putExtra("haspic", hasPic);
                    // The result arrives in onActivityResult under this same request code, where a
                    // RESULT_OK redraws the list.
                    activity.startActivityForResult(intent, Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate);
                }
            });
            return convertView;
        }
    }

    /** Opens or closes the side menu. */
    static class ItemFMenuLogoClick implements View.OnClickListener {
        final Ac_OItemList_F activity;

        ItemFMenuLogoClick(Ac_OItemList_F activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.slidingMenu.toggle(true);
        }
    }

    static class ItemFBackClick implements View.OnClickListener {
        final Ac_OItemList_F activity;

        ItemFBackClick(Ac_OItemList_F activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // This goes through onBackPressed, so an open side menu closes first.
            activity.onBackPressed();
        }
    }
}
