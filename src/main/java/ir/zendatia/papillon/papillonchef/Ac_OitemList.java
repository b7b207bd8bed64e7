/*
 * Lists the items of one group whose id and name arrive as the "cpid" and "cpname" extras.
 * onCreate shows the loading overlay, starts ListLoadTask, sets the title and back button, and
 * schedules an interstitial ad. The task reads the rows from LocalDatabase into items and, on
 * success, attaches ItemAdapter, which draws each row with its title, optional thumbnail and
 * favorite heart from the "oFavPref" preferences shared with Ac_Oitem. Tapping a row opens
 * Ac_Oitem for a result, and a RESULT_OK reply redraws the rows so heart changes made there show
 * up.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.tapsell.plus.LocalDatabase;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_OitemList extends Activity {
    /**
     * List of HashMap rows filled by the task. ItemAdapter reads it directly, so it must be set
     * before the adapter is created.
     */
    ArrayList items;
    /**
     * Read once in onCreate; when true, the list gets 2dp of top padding and 60dp of bottom
     * padding.
     */
    boolean showBannerPadding;
    /**
     * Null until a successful load binds the list.
     */
    ItemAdapter adapter;

    private void  showInterstitialAd(){
        // Created on the UI thread, so the ad check runs there 500ms after onCreate.
        Handler handler = new Handler();
        Runnable rb = new Runnable() {
            @Override
            public void run() {
                AdManager.maybeShowInterstitial(Ac_OitemList.this,"ad_state_interstitial_other");
            }
        };
        handler.postDelayed(rb, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code used to open Ac_Oitem counts. The try covers an adapter that is
        // still null because the load has not finished or has failed.
        if(resultCode == RESULT_OK && requestCode == Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate){
            try{
                adapter.notifyDataSetChanged();
            }catch(Exception e){
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_oitemlist);

        showBannerPadding = AdManager.getAdType(this, "ad_state_banner_other_pages") != 0;

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        Bundle extras = getIntent().getExtras();
        String cp_id = extras.getString("cpid");
        String cp_name = extras.getString("cpname");
    // Only the id goes to the task; the title below is set while the load is still running.
    new ListLoadTask(cp_id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(cp_name);
        tv_title.setTypeface(AppUtils.getFontTypeFace(getApplicationContext()));

        findViewById(R.id.fr_acbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        showInterstitialAd();
    }

    /**
     * Background load of the group's rows. success is cleared by any exception from opening,
     * querying, logging or closing.
     */
    private class ListLoadTask extends AsyncTask {

        boolean success = true;
        String cp_id;

        ListLoadTask(String cpi) {
            cp_id = cpi;
        }

        @Override
        protected String doInBackground(Object[] ardf) {

            try {
                LocalDatabase db = new LocalDatabase(getApplicationContext());
                // The inner finally closes the database even when the query throws, and a close
                // failure is caught by the outer catch as well.
                try {
                    items = db.getOitems(cp_id);
                    // A null result from getOitems fails here and is caught below, marking the
                    // load as failed.
                    Logger.logWithInt("oitems_size", items.size());
                } finally {
                    db.close();
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }

            return null;
        }

        protected void onPostExecute(Object result) {
            bindItems((String) result);
        }

        protected void bindItems(String result) {
            if (success) {
                ListView listview = findViewById(R.id.listview_oitems);
               if(showBannerPadding) {listview.setPadding(0, AppUtils.dpToPx(2, getApplicationContext()), 0, AppUtils.dpToPx(60, getApplicationContext()));}
                adapter = new ItemAdapter();

                listview.setAdapter(adapter);
            } else {
                Ac_Splash.onDatabaseError(getApplicationContext());
            }
            // Unlike the detail screen, the overlay is hidden on both success and failure.
            findViewById(R.id.ll_loading).setVisibility(View.GONE);
        }
    }

    /**
     * Rows are looked up in items by position, and the listeners below capture each row map when
     * it is bound.
     */
    private class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        SharedPreferences prefs ;
        SharedPreferences.Editor prefsEditor;
        Typeface typeface ;

        ItemAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            prefs = getSharedPreferences("oFavPref",MODE_PRIVATE);
            prefsEditor = prefs.edit();
            typeface = AppUtils.getFontTypeFace(getApplicationContext());
        }

        @Override
        public int getCount() {
            // Read on each call, so notifyDataSetChanged redraws against the current list.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            // A recycled row keeps its holder on the tag, and every field is reset below because
            // the row may still show another item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.b_oitem, parent, false);

                holder = new ItemViewHolder();

                holder.title = convertView.findViewById(R.id.b_oitem_title);

                holder.leftImage = convertView.findViewById(R.id.b_oitem_leftimg);

                holder.card = convertView.findViewById(R.id.card_view);

                holder.star = convertView.findViewById(R.id.img_star);

                holder.starLayout = convertView.findViewById(R.id.ll_star) ;

                holder.leftImageFrame = convertView.findViewById(R.id.frame_img_left) ;

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Final so both click listeners refer to the row bound now, not to whichever row
            // reuses this view later; each bind installs new listeners.
            final HashMap item = (HashMap) items.get(position);

            holder.title.setText((String) item.get("name"));
            holder.title.setTypeface(typeface);

            // Loading image
            if (!((String) item.get("img_url")).equals("0")) {
                // An img_url of "0" means no thumbnail and hides the frame. Otherwise the small
                // variant loads: hid "12" and img_url "3" give "12_3_vs.jpg".
                holder.leftImageFrame.setVisibility(View.VISIBLE);
                ImageLoader.LoadImage(Ac_OitemList.this, holder.leftImage, AppUtils.getImageBaseUrl() + (String) item.get("hid") + "_" + (String) item.get("img_url") + "_vs.jpg", R.drawable.blank,true);
            }else
            {
                holder.leftImageFrame.setVisibility(View.GONE);
            }

            // Uses the same key scheme as Ac_Oitem: the item id, with false as the default.
            if (!prefs.getBoolean((String) item.get("id"), false)) {
                holder.star.setImageResource(R.drawable.heart_small_off);
            } else {
                holder.star.setImageResource(R.drawable.heart_small_on);
            }

            // A final copy of the holder for the listener to capture.
            final ItemViewHolder starHolder = holder ;
            holder.starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));

                    // The state is read from preferences on each tap, not from the icon. apply()
                    // makes the new value visible to later reads at once.
                    if (!prefs.getBoolean((String) item.get("id"), false)) {
                        starHolder.star.setImageResource(R.drawable.heart_small_on);
                        prefsEditor.putBoolean((String) item.get("id"), true);
                    } else {
                        starHolder.star.setImageResource(R.drawable.heart_small_off);
                        prefsEditor.putBoolean((String) item.get("id"), false);
                    }
                    prefsEditor.apply();
                }
            });
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Ac_OitemList.this, Ac_Oitem.class);
                    intent.putExtra("id", (String) item.get("id"));
                    // Uses the same "0" test as the thumbnail, so Ac_Oitem picks the picture
                    // header only when a thumbnail was shown here.
                    intent.putExtra("haspic", !((String) item.get("img_url")).equals("0"));
                    // This is the request code that onActivityResult checks in order to refresh
                    // the hearts after the detail screen changes a favorite.
                    startActivityForResult(intent, Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate);
                }
            });

            return convertView;
        }

        /**
         * Holds the views of one b_oitem row, found once when the row is inflated.
         */
        class ItemViewHolder {
            public TextView title;
            ImageView leftImage,star;
            LinearLayout starLayout ;
            FrameLayout leftImageFrame;
            View card;
        }
    }
}
