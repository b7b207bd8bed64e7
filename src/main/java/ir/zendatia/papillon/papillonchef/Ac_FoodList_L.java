/*
 * Shows the most recently added foods in a grid with a fixed title, no sorting and no sliding
 * menu. onCreate starts LatestFoodListLoadTask, which receives this activity and works with its
 * package-private fields such as items, gridView and adapter. onScrollStateChanged starts
 * LatestFoodListLoadMoreTask when the last item is visible. The loading flag, once set, blocks
 * further starts until it is cleared, and no more pages are requested once the list reaches 500
 * items.
 */
package ir.zendatia.papillon.papillonchef;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_FoodList_L extends Activity implements android.widget.AbsListView.OnScrollListener {

    ArrayList items;
    HashMap map;
    Typeface typeface;
    GridView gridView;
    FoodListAdapter adapter;
    SharedPreferences starPrefs;
    SharedPreferences.Editor starEditor;
    SharedPreferences.Editor starNumEditor, favNumEditor;
    SharedPreferences favNumPrefs;
    /**
     * Set before a load-more task starts so that repeated scroll events cannot start a second one;
     * this class never clears it itself.
     */
    boolean loading = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_foodlist_pop);
        Ac_Splash.initActivity(this);
        // The overlay shows until the first page is in.
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        typeface = AppUtils.getFontTypeFace(getApplicationContext());
        starPrefs = getSharedPreferences("starPref",0);
        starEditor = starPrefs.edit();
        favNumPrefs = getSharedPreferences("favNumPref", 0);
        favNumEditor = favNumPrefs.edit();
        starNumEditor = getSharedPreferences("starNumPref",0).edit();

        // Before API 11 executeOnExecutor does not exist; from that level the pool lets the load
        // run in parallel with other tasks.
        if (Build.VERSION.SDK_INT < 11)	new LatestFoodListLoadTask(this).execute();
        else new LatestFoodListLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        TextView tv = findViewById(R.id.tv_title);
        tv.setText("آخرین غذاهای اضافه شده");
        tv.setTypeface(typeface);
        findViewById(R.id.rel_acbar_back).setOnClickListener(new BackClickListener(this));
    }
    @SuppressLint("NewApi")
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on every scroll state change, such as a fling starting or stopping, not on every
        // scrolled pixel.
        int last = gridView.getLastVisiblePosition();
        // With 40 items, a last visible position of 39 starts the next load, and 38 does not. last
        // != 0 keeps a one-item grid from triggering, and at 500 items or more nothing is
        // requested.
        if (items.size() < 500 && !loading && last!= 0 && last  == items.size() - 1) {
            loading = true;
            if (Build.VERSION.SDK_INT < 11)	new LatestFoodListLoadMoreTask(Ac_FoodList_L.this).execute();
            else new LatestFoodListLoadMoreTask(Ac_FoodList_L.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Left empty; only state changes drive paging, which also satisfies the listener interface.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
