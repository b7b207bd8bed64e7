/*
 * Lists the recipes of one category, whose id and name arrive as the cpid and cpname intent
 * extras, in a grid that can include full-width ad rows. onCreate shows the loading view, records
 * whether the banner loaded, starts SavedRecipesTask and schedules an interstitial one second
 * later. The task reads the category's recipe ids and items from LocalDatabase, sets each item's
 * like state and count, and sorts the list. Back on the UI thread it builds the grid, adapter and
 * sort spinner over the shared list, starts GetRecipesFavs with that list and hides the loading
 * view.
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
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.RecipeLikes;
import ir.tapsell.plus.LocalDatabase;
import ir.zendatia.papillon.papillonchef.util.SpinnerStuff;
import ir.zendatia.papillon.papillonchef.util.GetRecipesFavs;
import ir.zendatia.papillon.papillonchef.util.SortRecipes;
import ir.tapsell.plus.RecipeListItem;

import java.util.ArrayList;

public class Ac_RecipeList_SavedOnes extends AppCompatActivity {

    ArrayList<RecipeListItem> recipes;
    Adapter_RecipeList adapter;
    /**
     * True when loadBannerAd reported a banner; onPostExecute then adds bottom padding to the
     * list.
     */
    boolean adIsHere;

    SharedPreferences recipeLikeNumSP;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode==Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate) {
            try {
                // Rebinds rows from the list the adapter already holds. If onPostExecute has not
                // yet built the adapter, the resulting exception is caught here and nothing else
                // happens; unlike the liked screen, no result is forwarded to the caller.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {}

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recipes_list);
        adIsHere = AdManager.loadBannerAd(this, "ad_state_banner_other_pages");

        final int LLLoadingVisibility_num = 0;
        findViewById(R.id.ll_loading).setVisibility(LLLoadingVisibility_num);

        recipeLikeNumSP = PrefsProvider.getSharedPreferences_likenum_recipes(this);

        // getExtras() is null when the intent carries no extras, so this screen must be started
        // with cpid and cpname set.
        String categoryId = getIntent().getExtras().getString("cpid");
        String categoryName = getIntent().getExtras().getString("cpname");

        new SavedRecipesTask(categoryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        TextView tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title.setText(categoryName);

        findViewById(R.id.fr_acbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        interstitialAd();
    }

    private void interstitialAd() {
        // new Handler() binds to the main looper because onCreate runs there; the interstitial
        // check runs 1000 ms later, whether or not the task has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.maybeShowInterstitial(Ac_RecipeList_SavedOnes.this, "ad_state_interstitial_other");
            }
        }, 1000L);
    }

    private class SavedRecipesTask extends AsyncTask<String, Void, String> {

        boolean success = true;
        String categoryId;

        public SavedRecipesTask(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                LocalDatabase db5 = new LocalDatabase(getApplicationContext());
                // The ids from db5.l(categoryId) feed db5.p1, and the connection is closed before
                // addComplementaryData opens its own store. Both the enrichment and the first sort
                // happen here, off the UI thread, so onPostExecute only binds a list that is
                // already ordered.
                ArrayList<String> recIds = db5.l(categoryId);
                recipes = db5.p1(recIds);
                db5.close();

                addComplementaryData(recipes);
                SortRecipes.FirstSort(getApplicationContext(), recipes);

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

                // The 60 dp bottom padding is added only when a banner was reported loaded; dpToPx
                // converts it to pixels for this display.
                if (adIsHere)
                    recyclerviewRecipesList.setPadding(0, 0, 0, AppUtils.dpToPx(60, getApplicationContext()) );

                final int columnsNum = getResources().getInteger(R.integer.col_num);
                GridLayoutManager grid = new RtlGridLayoutManager(Ac_RecipeList_SavedOnes.this, columnsNum);

                final int firstAdIndex = columnsNum * AdManager.getAdType(Ac_RecipeList_SavedOnes.this, "ad_state_banner_inner_page_recipes_first_ad_position");
                final int adInterval = columnsNum * AdManager.getAdType(Ac_RecipeList_SavedOnes.this, "ad_state_banner_inner_page_recipes_items_between_ads");

                // Same lookup as the liked list. Example with 3 columns, first position 2 and
                // interval 1: firstAdIndex is 6 and adInterval is 3, so positions 6, 10, 14 and so
                // on span all 3 columns, with one row of 3 single cells between them.
                if (firstAdIndex != (columnsNum * -1) ) {
                    grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (firstAdIndex == (columnsNum * -1) )
                                return 1;
                            if (position == firstAdIndex)
                                return columnsNum;
                            if (position > firstAdIndex && (((position - firstAdIndex) % (adInterval+1)) == 0))
                                return columnsNum;
                            return 1;
                        }
                    });
                }

                recyclerviewRecipesList.setLayoutManager(grid);

                adapter = new Adapter_RecipeList(Ac_RecipeList_SavedOnes.this, null, recipes);
                recyclerviewRecipesList.setAdapter(adapter);

                // سورت کردن ایتم ها و نمایش سه تب سورت
                String[] titles = new String[]{"حروف الفبا", "جدیدترین", "محبوب ترین ها"};
                int[] ids = new int[]{0, 1, 2};
                SpinnerStuff cn = new SpinnerStuff(Ac_RecipeList_SavedOnes.this, recipes, adapter, titles, ids, null);

                // Started only after the adapter is attached, on the thread pool, with the same
                // list and the category id. The loading view is hidden right after it starts,
                // without waiting for it to finish.
                GetRecipesFavs lq = new GetRecipesFavs(recipes, getApplicationContext(), categoryId);
                lq.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                // hide loading view
                final int LLLoadingVisibility = 8;
                findViewById(R.id.ll_loading).setVisibility(LLLoadingVisibility);

            } else {
                Alerts.showDefault(getApplicationContext());
            }
        }
    }

    /**
     * Here h comes from RecipeLikes.isLiked, checked against one store that is opened for the
     * whole loop and closed after it. The stored count is raised from 0 to 1 only for items with h
     * true. So with no stored entry, h true gives g = 1, while h false leaves g = 0. f is then
     * formatted from g.
     */
    private void addComplementaryData(ArrayList<RecipeListItem> recipes) {
        LocalDatabase db5 = RecipeLikes.openStore(getApplicationContext());
        for (int i=0; i<recipes.size(); i++) {
            RecipeListItem recipe = recipes.get(i);

            recipe.h = RecipeLikes.isLiked(db5, recipe.a);
            int num = recipeLikeNumSP.getInt(recipe.a, 0);
            if ((recipe.h) && (num == 0))
                num = 1;
            recipe.g = num;
            recipe.f = NumberFormatter.formatRank(recipe.g);
        }
        db5.close();
    }
}
