/*
 * Lists the recipes the user has marked as favourites and lets them be re-sorted through a spinner
 * of nine criteria. onCreate opens the shared-preference stores, starts FavoritesLoadTask on a
 * background thread and wires the sort and back buttons. sortFavorites reorders the favorites list
 * in place, choosing one comparator for each spinner position. Leaving the screen with a network
 * connection sends the favourites list to GetRecipesFavs. A RESULT_OK coming back from a recipe
 * screen refreshes the list and is passed on to the caller.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import ir.zendatia.papillon.papillonchef.util.GetRecipesFavs;

public class Ac_Favs extends Activity{

    FoodListAdapter favoritesAdapter;

    ArrayList favorites;
    HashMap favoriteMap;

    Spinner sortingSpinner;

    SharedPreferences starPrefs;
    SharedPreferences.Editor starPrefsEditor;

    SharedPreferences favNumPrefs;
    SharedPreferences.Editor favNumPrefsEditor;

    SharedPreferences favPrefs;

    GridView gridView;
    Typeface typeface;

    TextView titleView;

    /**
     * Starts at 0, the alphabetical order, and setupSorting selects the spinner at this position.
     */
    int sortIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_favs);
        Ac_Splash.initActivity(this);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        typeface = AppUtils.getFontTypeFace(getApplicationContext());

        // Mode 0 is Context.MODE_PRIVATE, so these stores are readable only by this app.
        starPrefs = getSharedPreferences("starPref", 0);
        starPrefsEditor = starPrefs.edit();

        favNumPrefs = getSharedPreferences("favNumPref", 0);
        favNumPrefsEditor = favNumPrefs.edit();

        favPrefs = getSharedPreferences("favPref", 0);

        titleView = findViewById(R.id.tv_title);
        titleView.setText("منتخب شده ها");
        titleView.setTypeface(typeface);

        if (android.os.Build.VERSION.SDK_INT < 11)
            new FavoritesLoadTask(this).execute();
        else
            new FavoritesLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        ((TextView) findViewById(R.id.tv_sorting)).setTypeface(typeface);
        findViewById(R.id.rel_acbar_sorting).setOnClickListener(new FoodListSortingButtonListener(this));
        findViewById(R.id.rel_acbar_back).setOnClickListener(new BackClickListener(this));

        setupSorting();
    }

    private void setupSorting() {

        sortingSpinner = findViewById(R.id.spinner_sorting);
        Typeface typeface = AppUtils.getFontTypeFace(getApplicationContext());

        // The position of each label is the index that the switch in sortFavorites acts on. The
        // order here and the case numbers there must change together.
        String[] items = {"حروف الفبا", "جدیدترین", "امتیاز", "منتخب ها", "میزان سختی", "تعداد نفرات", "زمان پخت", "تعداد مراحل", "مواد لازم"};

        final SortingAdapter adapter = new SortingAdapter(this, Ac_Favs.this, R.layout.b_sorting, items, items, typeface);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortingSpinner.setAdapter(adapter);

        findViewById(R.id.rel_sortbar).setOnClickListener(new FoodListSortBarListener(this));

        sortingSpinner.setSelection(sortIndex);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. The sync below is given the application
        // context, so the task holds no reference to the screen being closed.
        super.onBackPressed();
        // When offline the sync is skipped with no retry.
        if (NetworkUtils.isOnline(this.getApplicationContext())) {
            if (android.os.Build.VERSION.SDK_INT < 11)
                new GetRecipesFavs(favorites, this.getApplicationContext(), null).execute();
            else
                new GetRecipesFavs(favorites, this.getApplicationContext(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    final void sortFavorites(int index) {

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        // The list is sorted in place on the calling thread. An index outside 0 to 8 matches no
        // case and leaves the order as it was.
        switch (index) {
            case 0: {
                // A Persian-locale Collator sorts names by Persian alphabetical rules rather than
                // by raw character codes.
                Locale faLoc = new Locale("fa");
                Collator persianCollator = Collator.getInstance(faLoc);
                Collections.sort(favorites, new PersianCollatorComparator(Ac_Favs.this, persianCollator));
                break;
            }
            case 1:
                Collections.sort(favorites, new NewestComparator(Ac_Favs.this));
                break;
            case 2:
                Collections.sort(favorites, new RatingComparator(Ac_Favs.this));
                break;
            case 3:
                Collections.sort(favorites, new FavoriteCountComparator(Ac_Favs.this));
                break;
            case 4:
                Collections.sort(favorites, new DifficultyComparator(Ac_Favs.this));
                break;
            case 5:
                Collections.sort(favorites, new ServingsComparator(Ac_Favs.this));
                break;
            case 6:
                Collections.sort(favorites, new CookingTimeComparator(Ac_Favs.this));
                break;
            case 7:
                Collections.sort(favorites, new StepCountComparator(Ac_Favs.this));
                break;
            case 8:
                Collections.sort(favorites, new IngredientsComparator(Ac_Favs.this));
                break;
        }

        findViewById(R.id.ll_loading).setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match, so results from other requests are
        // ignored. favoritesAdapter must already be set by the load task.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate)) {
            favoritesAdapter.notifyDataSetChanged();
            // Passing RESULT_OK upward also tells the activity that opened this screen that
            // favourites or the menu changed.
            setResult(RESULT_OK);
        }
    }
}
