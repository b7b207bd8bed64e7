/*
 * Shows popular foods in a grid that grows page by page as the user scrolls. onCreate starts
 * PopularFoodListLoadTask with this activity, whose package-private fields (items, gridView,
 * adapter, loadingMoreText) it works with. When the last item is visible, onScrollStateChanged
 * shows the "loading more" text and starts PopularFoodListLoadMoreTask with the current item count
 * as its offset. loadingMore blocks a second request until it is cleared.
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

import ir.tapsell.plus.LocalDatabase;

public class Ac_FoodList_P extends Activity implements android.widget.AbsListView.OnScrollListener {

    ArrayList items;
    HashMap map;
    Typeface typeface;
    GridView gridView;
    FoodListAdapter adapter;
    TextView loadingMoreText;
    SharedPreferences starPrefs;
    SharedPreferences.Editor starEditor;
    SharedPreferences.Editor starNumEditor, favNumEditor;
    SharedPreferences favNumPrefs;
    LocalDatabase helper;
    int pageIndex = 0;
    /**
     * True from the moment a load-more task is started; this class never resets it.
     */
    boolean loadingMore = false;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_foodlist_pop);
        Ac_Splash.initActivity(this);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        typeface = AppUtils.getFontTypeFace(getApplicationContext());
        starPrefs = getSharedPreferences("starPref",0);
        starEditor = starPrefs.edit();
        favNumPrefs = getSharedPreferences("favNumPref", 0);
        favNumEditor = favNumPrefs.edit();
        starNumEditor = getSharedPreferences("starNumPref",0).edit();
        // The "loading more" label is styled now and stays in its layout-defined state until
        // paging first starts.
        loadingMoreText = findViewById(R.id.tv_loading_more);
        loadingMoreText.setTypeface(typeface);
        if (Build.VERSION.SDK_INT < 11)	new PopularFoodListLoadTask(this).execute();
        else new PopularFoodListLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        TextView tv = findViewById(R.id.tv_title);
        tv.setTypeface(typeface);
        findViewById(R.id.rel_acbar_back).setOnClickListener(new BackClickListener(this));
    }
    @SuppressLint("NewApi")
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Evaluated whenever the scroll state changes, not per scrolled pixel.
        int last = gridView.getLastVisiblePosition();
        // load the next page only when the last one was full (pages of 20)
        if (last  != 0 && last == items.size() - 1)
            if (items.size() % 20 == 0 && !loadingMore)
                if (NetUtil.isConnected(getApplicationContext())){
                    // The label is shown before the request starts so the user sees progress at
                    // once.
                    loadingMoreText.setVisibility(View.VISIBLE);
                    loadingMore = true;
                    if (Build.VERSION.SDK_INT < 11)
                        new PopularFoodListLoadMoreTask(Ac_FoodList_P.this, items.size()).execute();
                    else new PopularFoodListLoadMoreTask(Ac_FoodList_P.this, items.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
    }
    /**
     * Intentionally empty; paging reacts only to scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
