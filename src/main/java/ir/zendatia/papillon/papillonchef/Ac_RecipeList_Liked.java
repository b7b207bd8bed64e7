/*
 * Shows the recipes whose ids come from RecipeLikes.getLikedHids in a grid. onCreate shows the
 * loading view, reads the like-count preferences and starts LikedRecipesTask. Its doInBackground
 * fills the shared recipes field from LocalDatabase and fills in each item through
 * addComplementaryData. onPostExecute then runs on the UI thread and builds the grid, adapter and
 * sort spinner over that same list before hiding the loading view. onActivityResult refreshes the
 * adapter when a child screen returns RESULT_OK for Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate,
 * and passes RESULT_OK on to this screen's caller.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.RecipeLikes;
import ir.tapsell.plus.LocalDatabase;
import ir.zendatia.papillon.papillonchef.util.SpinnerStuff;
import ir.tapsell.plus.RecipeListItem;

import java.util.ArrayList;

public class Ac_RecipeList_Liked extends AppCompatActivity {

    /**
     * Assigned on a pool thread in doInBackground and read only afterwards, in onPostExecute and
     * by the adapter, so it is null until loading finishes.
     */
    ArrayList<RecipeListItem> recipes;
    Adapter_RecipeList adapter;

    TextView tv_title;
    SharedPreferences recipeLikeNumSP;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode==Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate) {
            try {
                // The adapter exists only once onPostExecute has run; a result arriving earlier
                // skips the refresh but still forwards RESULT_OK.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                setResult(Activity.RESULT_OK);
            } catch (Exception e) {
                Logger.logSilently(e);}

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recipes_list);
        AdManager.loadBannerAd(this, "ad_state_banner_other_pages");

        final int LLLoadingVisibility_num = 0;
        // 0 is View.VISIBLE: the loading view stays up until onPostExecute sets it to 8
        // (View.GONE) on success, and on failure it stays visible behind the alert.
        findViewById(R.id.ll_loading).setVisibility(LLLoadingVisibility_num);

        recipeLikeNumSP = PrefsProvider.getSharedPreferences_likenum_recipes(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("منتخب شده ها");

        new LikedRecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        findViewById(R.id.fr_acbar_back).setOnClickListener(v -> onBackPressed());
    }

    private class LikedRecipesTask extends AsyncTask<String, Void, String> {

        boolean success = true;

        @Override
        protected String doInBackground(String... params) {
            try {
                LocalDatabase db5 = new LocalDatabase(getApplicationContext());
                // A fresh LocalDatabase is opened and closed here. If this line or
                // addComplementaryData throws, success turns false and onPostExecute shows the
                // default alert instead of the list.
                recipes = db5.p1(RecipeLikes.getLikedHids(getApplicationContext()));
                db5.close();
                addComplementaryData(recipes);

            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (success) {
                RecyclerView recyclerviewRecipesList = findViewById(R.id.recyclerview_recipes_list);
                recyclerviewRecipesList.setHasFixedSize(true);
                final int columnsNum = getResources().getInteger(R.integer.col_num);
                GridLayoutManager grid = new RtlGridLayoutManager(Ac_RecipeList_Liked.this, columnsNum);

                // Both ad settings are multiplied by the column count so that ad cells fall on row
                // boundaries. A setting of -1 gives firstAdIndex == -columnsNum, which skips the
                // lookup and leaves every cell one span wide.
                final int firstAdIndex = columnsNum * AdManager.getAdType(Ac_RecipeList_Liked.this, "ad_state_banner_inner_page_recipes_first_ad_position");
                final int adInterval = columnsNum * AdManager.getAdType(Ac_RecipeList_Liked.this, "ad_state_banner_inner_page_recipes_items_between_ads");

                if (firstAdIndex != (columnsNum * -1) ) {
                    grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (firstAdIndex == (columnsNum * -1) )
                                return 1;
                            if (position == firstAdIndex)
                                return columnsNum;
                            // Example with 2 columns, first position 3 and interval 4:
                            // firstAdIndex is 6 and adInterval is 8, so positions 6, 15, 24 and so
                            // on span the full width, with 8 single cells (4 rows) between them.
                            if (position > firstAdIndex && (((position - firstAdIndex) % (adInterval+1)) == 0))
                                return columnsNum;
                            return 1;
                        }
                    });
                }

                recyclerviewRecipesList.setLayoutManager(grid);

                adapter = new Adapter_RecipeList(Ac_RecipeList_Liked.this, null, recipes);
                recyclerviewRecipesList.setAdapter(adapter);

                tv_title.setText("منتخب شده ها (" + NumberFormatter.format(recipes.size()) + ")");

                // سورت کردن ایتم ها و نمایش سه تب سورت
                String[] titles = new String[]{"حروف الفبا", "جدیدترین", "محبوب ترین ها"};
                int[] ids = new int[]{0, 1, 2};
                SpinnerStuff cn = new SpinnerStuff(Ac_RecipeList_Liked.this, recipes, adapter, titles, ids, null);

                // hide loading view
                final int LLLoadingVisibility = 8;
                findViewById(R.id.ll_loading).setVisibility(LLLoadingVisibility);

            } else {
                Alerts.showDefault(getApplicationContext());
            }
        }
    }

    /**
     * Runs on the background thread before the list is shown. Every item is marked h = true. g
     * takes the count stored under recipe.a in the like-number preferences, raised to 1 when that
     * count is missing or 0, so g is never 0 here. For example, no entry gives g = 1 and a stored
     * 7 gives g = 7. f holds g formatted by NumberFormatter.formatRank.
     */
    private void addComplementaryData(ArrayList<RecipeListItem> recipes) {
        for (int i=0; i<recipes.size(); i++) {
            RecipeListItem recipe = recipes.get(i);

            recipe.h = true;
            int num = recipeLikeNumSP.getInt(recipe.a, 0);
            if (num == 0)
                num = 1;
            recipe.g = num;
            recipe.f = NumberFormatter.formatRank(recipe.g);
        }
    }
}
