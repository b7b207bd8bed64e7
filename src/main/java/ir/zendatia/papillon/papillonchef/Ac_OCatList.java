/*
 * Shows the subcategories of a parent category, read from the local database, as a grid of picture
 * tiles three to a row, and opens a list for the tapped one. onCreate reads cpid and cpname from
 * the intent, builds the side menu and starts CategoryLoadTask in the background. The task fills
 * categories, then calls buildRows on the UI thread to inflate the tiles. The click handlers index
 * into that same categories list by position, so it must be filled before any tile exists.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import ir.tapsell.plus.LocalDatabase;

public class Ac_OCatList extends Activity {
    ArrayList<HashMap<String, String>> categories;
    String cpId;
    String cpName;
    Typeface typeface;
    SlidingMenuHelper menuHelper;
    SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_catlist);

        findViewById(R.id.rel_acbar_refresh).setVisibility(View.GONE);

        Ac_Splash.initActivity(this);

        // The loading panel stays up until CategoryLoadTask.onPostExecute hides it, which it does
        // on success and on failure alike.
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        //Retrieve id and name from bundle
        cpId = getIntent().getExtras().getString("cpid");
        // cpid selects which subcategories are read; cpname only becomes the title.
        cpName = getIntent().getExtras().getString("cpname");

        //init global typeface
        typeface = AppUtils.getFontTypeFace(getApplicationContext());

        // This runs before the load starts because onMenuOpened and onBackPressed both dereference
        // slidingMenu.
        setupMenu();

        // From Honeycomb on, the thread-pool executor lets this load run beside other AsyncTasks
        // instead of waiting behind them on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new CategoryLoadTask(Ac_OCatList.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new CategoryLoadTask(Ac_OCatList.this).execute();

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(cpName);
        tv_title.setTypeface(typeface);

    }

    private void setupMenu() {
        //sliding Menu
        menuHelper = new SlidingMenuHelper(this);
        slidingMenu = menuHelper.createMenu();

        //menu Events
        findViewById(R.id.menuLogo).setOnClickListener(new MenuLogoClickListener(this));

        //back click event
        findViewById(R.id.rel_acbar_back).setOnClickListener(new BackClickListener(Ac_OCatList.this));
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        slidingMenu.toggle(true);
        // The menu key toggles the side menu instead, and returning false keeps the system options
        // menu from showing.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side menu; the screen finishes only when the menu is already
        // closed.
        if (!slidingMenu.isMenuShowing())
            finish();
        else
            slidingMenu.toggle(true);
    }

    /**
     * The outer loop never advances row itself; the inner loop moves it once per tile, so each row
     * takes up to itemInRow tiles. For example, 7 categories with itemInRow 3 give rows of 3, 3
     * and 1.
     */
    public void buildRows(int itemInRow) {
        LinearLayout parentLayout = findViewById(R.id.ll_page1);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // row is advanced by the inner loop, once per placed item
        for (int row = 0; row < categories.size(); ) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLp.setMargins(dp(3), dp(5), dp(3), dp(1));
            // Every row keeps weightSum itemInRow and each tile has weight 1 with width 0. So the
            // single tile of a short last row takes a third of the width rather than stretching
            // across it.
            rowLayout.setWeightSum(itemInRow);
            rowLayout.setLayoutParams(rowLp);
            // Both counters advance together, so a row ends either when it is full or when the
            // list runs out.
            for (int col = 0; col < itemInRow && row < categories.size(); col++, row++) {
                View itemLayout = inflater.inflate(R.layout.b_cats, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                itemLayout.setLayoutParams(lp);

                TextView tv_title = itemLayout.findViewById(R.id.cats_title);
                tv_title.setText(categories.get(row).get("name"));
                tv_title.setTypeface(typeface);

                CSIMG iv = itemLayout.findViewById(R.id.cats_img);
                RelativeLayout imgLayout =itemLayout.findViewById(R.id.cats_rel);

                // The tile picture comes from the app's assets as imgs/o<id>.jpg. The default
                // picture shows while it loads and when that file cannot be read.
                Picasso.with(getApplicationContext()).load("file:///android_asset/imgs/o" + categories.get(row).get("id") + ".jpg").placeholder(R.drawable.defpic).error(R.drawable.defpic).into(iv);



                //add row click event
                imgLayout.setOnClickListener(new CatItemClick(Ac_OCatList.this ,row));

                rowLayout.addView(itemLayout);
            }
            parentLayout.addView(rowLayout);
        }
    }

    /**
     * This multiplies by the screen density and truncates toward zero. For example, 5 at density
     * 1.5 gives 7.
     */
    public int dp(int pixel)
    {
        return (int)(pixel * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The side menu is refreshed every time the screen comes back to the foreground.
        if (menuHelper != null)
            menuHelper.refresh();
    }

    /**
     * Reads the subcategories of cpId from the offline tables and lays them out, three to a row.
     */
    static class CategoryLoadTask extends AsyncTask<Void, Void, Boolean> {
        final Ac_OCatList activity;

        CategoryLoadTask(Ac_OCatList activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // db is declared outside the try so the catch can close it when getSubCategories
            // throws after the database was opened.
            LocalDatabase db = null;
            try {
                db = new LocalDatabase(activity.getApplicationContext());
                // categories is written on the worker thread but read only from onPostExecute and
                // later clicks, both of which run on the UI thread after this returns.
                activity.categories = db.getSubCategories(activity.cpId);
                db.close();
                return true;
            } catch (Exception e) {
                Logger.recordException(e);
                if (db != null)
                    db.close();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Three tiles per row on success; on failure the shared database-error handler runs
            // and no rows are built.
            if (success)
                activity.buildRows(3);
            else
                Ac_Splash.onDatabaseError(activity.getApplicationContext());
            activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
        }
    }

    /** Opens the list of the other items of a category. */
    static class CatItemClick implements View.OnClickListener {
        final Ac_OCatList activity;
        /**
         * This is the tile's position in activity.categories, fixed when the tile was built.
         */
        final int index;

        CatItemClick(Ac_OCatList activity, int index) {
            this.activity = activity;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, Ac_OitemList.class);
            intent.putExtra("cpid", activity.categories.get(index).get("id"));
            intent.putExtra("cpname", activity.categories.get(index).get("name"));
            activity.startActivity(intent);
        }
    }
}
