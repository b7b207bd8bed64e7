/*
 * Reorders the recipe list that the adapter shows, using one of the sort modes defined in
 * SpinnerStuff. The task sorts only a private copy in doInBackground. onPostExecute then pours
 * that copy back into the same list object and notifies the adapter, so the shared list changes
 * only on the UI thread. The static FirstSort applies the alphabetic ordering in place,
 * synchronously, on the calling thread.
 */
package ir.zendatia.papillon.papillonchef.util;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.RecipeListItem;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import ir.zendatia.papillon.papillonchef.Adapter_RecipeList;
import ir.zendatia.papillon.papillonchef.AppUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * Sorts a copy of the shared recipe list on a background thread and writes the new order back into
 * the shared list on the UI thread, showing the loading view until the adapter is told to redraw.
 */
public class SortRecipes extends AsyncTask<String, String, String> {
    private View loadingView;
    /**
     * One of the SPINNER_INDEX constants in SpinnerStuff. Any other value leaves the copy
     * unsorted, so onPostExecute writes back the same order.
     */
    private int sortMode;
    private Context context;
    private ArrayList<RecipeListItem> recipes;
    private Adapter_RecipeList adapter;
    /**
     * Maps each recipe's field a to a position for the default mode. It may be null, and then the
     * default mode leaves the order unchanged.
     */
    private HashMap<String, Integer> hidPositions;
    private ArrayList<RecipeListItem> sorted;


    SortRecipes(View loadingView, int sortMode, Context context, ArrayList<RecipeListItem> recipes, Adapter_RecipeList adapter, HashMap<String, Integer> hidPositions) {
        this.loadingView = loadingView;
        this.sortMode = sortMode;
        this.context = context;
        this.recipes = recipes;
        this.adapter = adapter;
        this.hidPositions = hidPositions;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingView.setVisibility(View.VISIBLE);
        // AsyncTask runs onPreExecute synchronously inside executeOnExecutor on the calling
        // thread, so this copy captures the list as it stands when the sort is requested, not when
        // the worker gets to it.
        sorted = new ArrayList<RecipeListItem>(recipes);
    }

    @Override
    protected String doInBackground(String... strings) {
        switch (sortMode) {
            case SpinnerStuff.SPINNER_INDEX_0_ALPHABETIC:
                // Locale "fa" selects Persian collation rules, so names are ordered by that
                // language's alphabet rather than by raw char codes.
                final Collator collator = Collator.getInstance(new Locale("fa"));
                Collections.sort(sorted, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        RecipeListItem recipe1 = (RecipeListItem) o1;
                        RecipeListItem recipe2 = (RecipeListItem) o2;
                        // Spaces are removed before comparing, so field b values that differ only
                        // in spacing compare equal. Because Collections.sort is stable, such items
                        // keep their previous relative order.
                        String name1 = (recipe1.b.replace(" ", ""));
                        String name2 = (recipe2.b.replace(" ", ""));
                        return collator.compare(name1, name2);
                    }
                });
                break;
            case SpinnerStuff.SPINNER_INDEX_1_NEW_ONES:
                Collections.sort(sorted, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        RecipeListItem recipe1 = (RecipeListItem) o1;
                        RecipeListItem recipe2 = (RecipeListItem) o2;
                        int date1, date2;
                        try {
                            // If field d fails to parse as an integer on either side, the pair is
                            // treated as equal.
                            date1 = Integer.parseInt(recipe1.d);
                            date2 = Integer.parseInt(recipe2.d);
                        } catch (Exception e) {
                            return 0;   // recipe1 = recipe2
                        }
                        // Larger values come first: with d values 20 and 15, 15 - 20 = -5 puts the
                        // item with 20 ahead.
                        return date2 - date1;
                    }
                });
                break;
            case SpinnerStuff.SPINNER_INDEX_2_LIKED:
                final SharedPreferences prefs = PrefsProvider.getSharedPreferences_likenum_recipes(context);
                Collections.sort(sorted, new Comparator() { // most liked ones come first
                    public int compare(Object o1, Object o2) {
                        RecipeListItem recipe1 = (RecipeListItem) o1;
                        RecipeListItem recipe2 = (RecipeListItem) o2;
                        // Counts are read from preferences keyed by field a, and a recipe with no
                        // stored count is treated as 0, so it sorts after every recipe with a
                        // positive count.
                        int likenum1 = prefs.getInt(recipe1.a, 0);
                        int likenum2 = prefs.getInt(recipe2.a, 0);
                        return likenum2 - likenum1;
                    }
                });
                break;
            case SpinnerStuff.SPINNER_INDEX_MANFI_1_DEFAULT:
                if (hidPositions != null) {
                    Collections.sort(sorted, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return compareHidPosition((RecipeListItem) o1, (RecipeListItem) o2);
                        }

                        public int compareHidPosition(RecipeListItem h1, RecipeListItem h2) {
                            // Ascending by mapped position: positions 3 and 7 give -4, which puts
                            // the first recipe ahead.
                            return hidPositions.get(h1.a) - hidPositions.get(h2.a);
                        }
                    });
                }
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Clearing and refilling keeps the same list instance that the adapter and SpinnerStuff
        // hold. notifyDataSetChanged must follow so the views pick up the new order.
        recipes.clear();
        recipes.addAll(sorted);
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Sorts the given list in place on the calling thread, using the same space-stripped Persian
     * collation as the alphabetic mode.
     */
    public static void FirstSort(Context context, ArrayList<RecipeListItem> recipes) {
        final Collator collator = Collator.getInstance(new Locale("fa"));
        Collections.sort(recipes, new Comparator() {
            public int compare(Object o1, Object o2) {
                RecipeListItem recipe1 = (RecipeListItem) o1;
                RecipeListItem recipe2 = (RecipeListItem) o2;
                String name1 = (recipe1.b.replace(" ", ""));
                String name2 = (recipe2.b.replace(" ", ""));
                return collator.compare(name1, name2);
            }
        });
    }
}
