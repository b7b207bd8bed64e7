/*
 * Lists recently saved recipes that are read from the local database in batches, with a grid
 * layout and more loading on scroll. InitialRecipesTask reads the first batch and enriches it off
 * the main thread, then builds the grid, adapter and scroll listener. MoreRecipesTask adds further
 * batches to the same recipes list. addComplementaryData fills like state and counts from the like
 * store and from SharedPreferences, so recipeLikeNumSP must be set before any task runs.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.RecipeLikes;
import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.RecipeListItem;

import java.util.ArrayList;

public class Ac_RecipeList_Latest_Saved_Ones extends AppCompatActivity
{
    /**
     * Assigned by InitialRecipesTask on a background thread and then handed to the adapter, which
     * shares it; later batches are appended to it in place.
     */
    ArrayList<RecipeListItem> recipes;
    Adapter_RecipeList adapter;
    SharedPreferences recipeLikeNumSP;
    /**
     * Blocks a second MoreRecipesTask while one is running; it is reset only after a successful
     * batch.
     */
    boolean isLoading = false;

    /**
     * Runs on a background thread and changes the given items in place before they reach the
     * adapter.
     */
    private void addComplementaryData(ArrayList<RecipeListItem> recipes)
    {
        LocalDatabase dbHelper = RecipeLikes.openStore(getApplicationContext());

        for(int i=0; i<recipes.size(); i++)
        {
            RecipeListItem recipe = recipes.get(i);
            // d and e are reset to "0" and h takes the isLiked result from the like store for key
            // a.
            recipe.d = "0";
            recipe.e = "0";
            recipe.h = RecipeLikes.isLiked(dbHelper, recipe.a);

            //update like count
            int likes = recipeLikeNumSP.getInt(recipe.a, 0);
            // A liked recipe whose stored count is 0 shows 1, so a liked item is never displayed
            // with zero likes.
            if(recipe.h && likes == 0)
                likes = 1;
            recipe.g = likes;
            recipe.f = NumberFormatter.formatRank(recipe.g);
        }

        dbHelper.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipes_list);

        AdManager.loadBannerAd(this, "ad_state_banner_other_pages");

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        // Must be loaded before the task starts, because addComplementaryData reads it on the
        // background thread.
        recipeLikeNumSP = PrefsProvider.getSharedPreferences_likenum_recipes(this);
        new InitialRecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        TextView title = findViewById(R.id.tv_title);
        title.setText("آخرین غذاهای ذخیره شده");

        findViewById(R.id.fr_acbar_back).setOnClickListener(v -> onBackPressed());
    }

    private class InitialRecipesTask extends AsyncTask
    {
        boolean success = true;
        @Override
        protected String doInBackground(Object[] params)
        {
            try {
                LocalDatabase dbHelper = new LocalDatabase(getApplicationContext());
                // Called with 0 here; MoreRecipesTask calls it with the current list size.
                recipes = dbHelper.o1(0);
                dbHelper.close();
                addComplementaryData(recipes);
            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (success) {
                RecyclerView recyclerView = findViewById(R.id.recyclerview_recipes_list);
                recyclerView.setHasFixedSize(true);

                int col = getResources().getInteger(R.integer.col_num);
                final RtlGridLayoutManager manager = new RtlGridLayoutManager(Ac_RecipeList_Latest_Saved_Ones.this, col);

                // Both settings are counted in grid rows and multiplied by col to get item
                // positions; a setting of -1 gives -col, which turns full-width items off.
                final int firstAdPosition = AdManager.getAdType(Ac_RecipeList_Latest_Saved_Ones.this, "ad_state_banner_inner_page_recipes_first_ad_position") * col;
                final int itemsBetweenAds = AdManager.getAdType(Ac_RecipeList_Latest_Saved_Ones.this, "ad_state_banner_inner_page_recipes_items_between_ads") * col;

                if(firstAdPosition != -1 * col)
                {
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
                    {
                        @Override
                        public int getSpanSize(int position)
                        {
                            if(firstAdPosition == -1 * col)
                                return 1;

                            // Example with col 2, first value 3 and between value 4:
                            // firstAdPosition is 6 and itemsBetweenAds is 8, so positions 6, 15
                            // and 24 span all columns and every other position spans one.
                            if(position == firstAdPosition)
                                return col;

                            if(position > firstAdPosition)
                            {
                                position -= firstAdPosition;
                                if(position % (itemsBetweenAds + 1) == 0)
                                    return col;
                            }

                            return 1;
                        }
                    });
                }

                recyclerView.setLayoutManager(manager);
                adapter = new Adapter_RecipeList(Ac_RecipeList_Latest_Saved_Ones.this, null, recipes);
                recyclerView.setAdapter(adapter);

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        try {
                            int visibleItemCount = manager.getChildCount();
                            int totalItemCount = manager.getItemCount();
                            int pastVisibleItems = manager.findFirstVisibleItemPosition();
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                // Loading stops once 1000 recipes have been collected; the zero
                                // check keeps an empty grid from paging.
                                if (recipes.size() < 1000 && !isLoading && totalItemCount != 0) {
                                    isLoading = true;
                                    new MoreRecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            Logger.logSilently(e);
                        }
                    }
                });
            }
            else
                Alerts.showDefault(getApplicationContext());

            // Runs whether or not the load succeeded, so the spinner never stays over the alert.
            findViewById(R.id.ll_loading).setVisibility(View.GONE);
        }
    }

    private class MoreRecipesTask extends AsyncTask
    {
        ArrayList moreRecipes;
        boolean success = true;

        @Override
        protected String doInBackground(Object[] params)
        {
            try {
                LocalDatabase dbHelper = new LocalDatabase(getApplicationContext());
                // Called with the current size, so each batch continues after the recipes already
                // shown.
                moreRecipes = dbHelper.o1(recipes.size());
                dbHelper.close();
                addComplementaryData(moreRecipes);
            } catch (Exception e) {
                Logger.logSilently(e);
                success =false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (success) {
                int size = moreRecipes.size();
                int curSize = (adapter != null ? adapter.getItemCount() : 0);
                recipes.addAll(moreRecipes);
                // Inserts only the new batch, starting at the old count.
                if (adapter != null)
                    adapter.notifyItemRangeInserted(curSize, size);
                isLoading = false;
            }
            else
                Alerts.showDefault(getApplicationContext());
        }
    }
}
