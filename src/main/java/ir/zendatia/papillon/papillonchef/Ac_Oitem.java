/*
 * Shows one stored item: its title, a favorite heart, a header picture and a body made of text
 * paragraphs and inline pictures. onCreate reads the item id and picture flag from the intent,
 * adds one of two header layouts, then starts ItemLoadTask on the thread pool and schedules an
 * interstitial ad. The task fills the item map from LocalDatabase in the background, and bindItem
 * then sets the title, wires the heart and hands the split content to ContentAdapter. Favorite
 * flags live in the "oFavPref" preferences keyed by item id, and the changed flag becomes
 * RESULT_OK when the user goes back.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.tapsell.plus.LocalDatabase;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.zendatia.papillon.papillonchef.util2.AspectRatioImageView;

import java.util.HashMap;

public class Ac_Oitem extends Activity {
    /**
     * Row returned by LocalDatabase.getOitem, with keys such as "name", "hid", "img_url" and
     * "content". It is written on the worker thread and read on the UI thread only after
     * onPostExecute.
     */
    HashMap item;
    /**
     * Set by any heart click, even one that toggles the favorite back to its earlier value.
     */
    boolean changed;
    /**
     * Decides which header layout is added; Ac_OitemList passes true when the item's img_url is
     * not "0".
     */
    boolean hasPic;
    Typeface typeface;
    String itemId;
    ImageView foodImage;

    private void  showInterstitialAd(){
        // The Handler is created on the UI thread in onCreate, so the ad check runs there half a
        // second later.
        Handler handler = new Handler();
        Runnable rb = new Runnable() {
            @Override
            public void run() {
  AdManager.maybeShowInterstitial(Ac_Oitem.this,"ad_state_interstitial_other");
            }
        };
        handler.postDelayed(rb, 500);
    }
    @Override
    public void onBackPressed() {
        // The result must be set before finishing, otherwise it is not delivered
        if(changed){setResult(RESULT_OK);}
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle SIS) {
        super.onCreate(SIS);
        setContentView(R.layout.a_oitem);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);


        // Ac_OitemList puts both of these extras when it opens this screen.
        itemId = getIntent().getExtras().getString("id");
        hasPic = getIntent().getExtras().getBoolean("haspic");

        ListView listview = findViewById(R.id.listview_oitems);
        // The header is added before any adapter is set and is marked not selectable, so content
        // rows always follow it.
        if(hasPic){
            View headerView = getLayoutInflater().inflate(R.layout.b_oitem_header,null);
            listview.addHeaderView(headerView,null,false);
        }else{
            View headerView2 = getLayoutInflater().inflate(R.layout.b_oitem_header2,null);
            listview.addHeaderView(headerView2,null,false);
        }


        // Any banner ad type other than 0 adds 60dp of bottom padding to the list.
        if(AdManager.getAdType(this, "ad_state_banner_other_pages") != 0){
            listview.setPadding(0, 0, 0, AppUtils.dpToPx(60, getApplicationContext()));
        }
        // Cached before the task starts because bindItem applies it to the title.
        typeface = AppUtils.getFontTypeFace(getApplicationContext());
        // Start loading
      
    new ItemLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
     // The ad is scheduled without waiting for the item load to finish.
     showInterstitialAd();
    }
    /**
     * Loads the item off the UI thread and binds it on completion. success starts true and is
     * cleared by a failure while reading or while closing the database.
     */
    private class ItemLoadTask extends AsyncTask {
        boolean success = true;

        @Override
        protected String doInBackground(Object[] ardf) {

            LocalDatabase db = null;
            try {
                db = new LocalDatabase(getApplicationContext());
                item = db.getOitem(itemId);

            } catch (Exception e) {
                success = false;
            } finally {
                // Closing has its own try, so a close failure also marks the load as failed
                // instead of leaving the task.
                try {
                    if (db != null) db.close();
                } catch (Exception e) {
                    success = false;
                }
            }

            // The return value is always null; the result travels through the item field and the
            // success flag.
            return null;
        }

        protected void onPostExecute(Object result) {
            bindItem((String) result);
        }

        protected void bindItem(String result) {

            // On failure the loading overlay stays visible and Ac_Splash.onDatabaseError is
            // called.
            if (success) {
                // Load item name ********************
                TextView item_name_tv = findViewById(R.id.food_tv_title);
                item_name_tv.setText((String) item.get("name"));
                item_name_tv.setTypeface(typeface);

                // Load and save favorites *****************
                final SharedPreferences prefs = getSharedPreferences("oFavPref", MODE_PRIVATE);
                final SharedPreferences.Editor prefsEditor = prefs.edit();
                final LinearLayout layout = findViewById(R.id.ll_heart);
                final ImageView heart = findViewById(R.id.img_heart);

                // A missing key reads as false, so an item that was never toggled shows as not
                // favorite.
                if (!prefs.getBoolean(itemId, false)) {
                    heart.setImageResource(R.drawable.like_off);
                } else {
                    heart.setImageResource(R.drawable.like_on);
                }
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        changed = true;
                       
                        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));;

                        // apply() updates the in-memory preferences at once, so the next
                        // getBoolean already sees the new value before it reaches disk.
                        if (!prefs.getBoolean(itemId, false)) {
                            heart.setImageResource(R.drawable.like_on);
                            prefsEditor.putBoolean(itemId, true);
                        } else {
                            heart.setImageResource(R.drawable.like_off);
                            prefsEditor.putBoolean(itemId, false);
                        }
                        prefsEditor.apply();

                    }
                });
                // A second tap target that toggles the same key and icon as ll_heart, but animates
                // the ll_heart layout instead of itself.
                findViewById(R.id.ll_heart2).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        changed = true;

                        layout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));;

                        if (!prefs.getBoolean(itemId, false)) {
                            heart.setImageResource(R.drawable.like_on);
                            prefsEditor.putBoolean(itemId, true);
                        } else {
                            heart.setImageResource(R.drawable.like_off);
                            prefsEditor.putBoolean(itemId, false);
                        }
                        prefsEditor.apply();

                    }
                });

                // Load image ************************
                foodImage = findViewById(R.id.img_food);
                  // Example: hid "12" and img_url "3" give the base URL plus "12_3.jpg", with
                  // defpic as the placeholder.
                  ImageLoader.LoadImage(Ac_Oitem.this, foodImage, AppUtils.getImageBaseUrl()
                        + (String) item.get("hid") + "_" + (String) item.get("img_url") + ".jpg", R.drawable.defpic,true);

                // Load content ***********************
                String item_content = (String) item.get("content");
                // Example: "Boil waternnn4nnnServe" splits into "Boil water", "4" and "Serve", and
                // the middle part becomes a picture row.
                String[] b_strings = item_content.split("nnn");
               

                ListView listview = findViewById(R.id.listview_oitems);
                ContentAdapter adapter = new ContentAdapter(b_strings);
                listview.setAdapter(adapter);
               

                // The overlay is hidden only after the adapter is set.
                findViewById(R.id.ll_loading).setVisibility(View.GONE);
            } else {
                Ac_Splash.onDatabaseError(getApplicationContext());
            }

        }

    }

    /**
     * Adapts the split content array so that each segment is one row, shown either as text or as
     * an inline picture.
     */
    private class ContentAdapter extends BaseAdapter {
        Typeface typeface;
        private LayoutInflater inflater;
        String[] b_strings ;
        SharedPreferences prefs ;
        SharedPreferences.Editor prefsEditor;

        ContentAdapter( String[] b_str) {
            b_strings = b_str ;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            prefs = getSharedPreferences("oFavPref",MODE_PRIVATE);
            prefsEditor = prefs.edit();
            typeface = AppUtils.getFontTypeFace(getApplicationContext());

        }
        @Override
        public int getCount() {
            return b_strings.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Rows are recycled, so the holder on the tag is reused, and both branches below set
            // the visibility of text and image.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.b_otv, parent, false);

                holder = new ViewHolder();

                holder.text = convertView.findViewById(R.id.oitem_tv);
                holder.image = convertView.findViewById(R.id.b_img_oimg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String lll = b_strings[position] ;

            // Segments under three characters are taken as picture numbers and must parse as
            // integers; longer ones are shown as text. Example: "7" loads hid_7.jpg, while "Salt"
            // is shown as text.
            if(lll.length() < 3){
                // images ************
                holder.text.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);

                final int imgId = Integer.parseInt(lll);

                // Together with the empty listener below, this keeps a tap on the picture from
                // playing a click sound.
                holder.image.setSoundEffectsEnabled(false);
                // Silent listener that only consumes clicks on the image
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });


                // Uses the same naming as the header picture, with the segment number in place of
                // img_url. For example, hid "12" and segment "4" give "12_4.jpg".
                ImageLoader.LoadImage(Ac_Oitem.this, holder.image, AppUtils.getImageBaseUrl() + (String) item.get("hid") + "_" + imgId + ".jpg", R.drawable.defpic,false);

            }else {
                // text ************

                holder.text.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);

                holder.text.setText(lll);
                holder.text.setTypeface(typeface);

            }


            return convertView;
        }

        /**
         * Caches the two child views of a b_otv row; only one of them is visible at a time.
         */
        class ViewHolder {
            TextView text;
            AspectRatioImageView image;

        }


    }
}
