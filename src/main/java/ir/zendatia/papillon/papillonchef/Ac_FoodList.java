/*
 * Shows the foods of one category in a list that the user can re-sort and leave through a sliding
 * menu. onCreate reads the category id and name from the launching intent and builds the sliding
 * menu. It then starts FoodListLoadTask on the thread pool and sets up the title, the sort spinner
 * and the click listeners. The fields are package-private, and each helper object created here
 * (load task, listeners, comparators) receives the activity itself. sortFoods reorders the shared
 * items list in place with one comparator per sort index. Back closes an open menu first;
 * otherwise it starts GetRecipesFavs with the items when online and finishes.
 */
package ir.zendatia.papillon.papillonchef;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import ir.tapsell.plus.LocalDatabase;
import ir.zendatia.papillon.papillonchef.util.GetRecipesFavs;

public class Ac_FoodList extends Activity {

    /**
     * Raw list shared with the load task, the comparators and GetRecipesFavs; sortFoods reorders
     * it in place, so every holder of this reference sees the new order.
     */
    ArrayList items;
    HashMap map;
    LocalDatabase helper;
    String cpName, cpId;
    FoodListAdapter adapter;
    Typeface typeface;
    SharedPreferences starPrefs;
    SharedPreferences.Editor starEditor;
    SharedPreferences.Editor starNumEditor, favNumEditor;
    SharedPreferences favNumPrefs;
    SlidingMenuHelper menuSetup;
    SlidingMenu slidingMenu;
    Spinner sortingSpinner;
    /**
     * Spinner position selected when setupSpinner runs; 0 is the first title, which matches case 0
     * (alphabetical) in sortFoods.
     */
    int sortIndex = 0;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_foodlist);
        Ac_Splash.initActivity(this);
        // The loading overlay is made visible before any data exists, so the screen shows progress
        // while the background load runs.
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with both "cpid" and "cpname" set or onCreate throws.
        cpId = getIntent().getExtras().getString("cpid");
        cpName = getIntent().getExtras().getString("cpname");
        typeface = AppUtils.getFontTypeFace(getApplicationContext());
        // setupMenu runs first because slidingMenu must exist before onBackPressed or onMenuOpened
        // can be called.
        setupMenu();
        // The three preference editors are assigned before the load task starts, so they are
        // already set when the task, which holds this activity, runs.
        starPrefs = getSharedPreferences("starPref",0);
        starEditor = starPrefs.edit();
        favNumPrefs = getSharedPreferences("favNumPref", 0);
        favNumEditor = favNumPrefs.edit();
        starNumEditor = getSharedPreferences("starNumPref",0).edit();
        // executeOnExecutor exists only from API 11; from that level execute() runs tasks one
        // after another, so the pool lets this load run beside other tasks.
        if (Build.VERSION.SDK_INT < 11) new FoodListLoadTask(Ac_FoodList.this).execute();
        else new FoodListLoadTask(Ac_FoodList.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        TextView tv = findViewById(R.id.tv_title);
        tv.setText(cpName);
        tv.setTypeface(typeface);
        TextView tv2 = findViewById(R.id.tv_sorting);
        tv2.setTypeface(typeface);
        setupSpinner();
        findViewById(R.id.rel_acbar_refresh).setOnClickListener(new FoodListRefreshListener(this));
    }
    private void setupSpinner()
    {
        sortingSpinner = findViewById(R.id.spinner_sorting);
        Typeface t = AppUtils.getFontTypeFace(getApplicationContext());
        String[] titles = { "حروف الفبا" , "جدیدترین" , "امتیاز", "منتخب ها", "میزان سختی", "تعداد نفرات", "زمان پخت", "تعداد مراحل", "مواد لازم"};
        // The same titles array is passed twice, once for each of the adapter's two string-array
        // parameters.
        ArrayAdapter sortingSpinnerAd = new SortingAdapter(Ac_FoodList.this,Ac_FoodList.this, R.layout.b_sorting, titles,titles,t);
        sortingSpinnerAd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); sortingSpinner.setAdapter(sortingSpinnerAd);
        findViewById(R.id.rel_sortbar).setOnClickListener(new FoodListSortBarListener(this));
        // Selects the initial position; with the default of 0 the first title shows.
        sortingSpinner.setSelection(sortIndex);
    }
    private void setupMenu(){
        menuSetup = new SlidingMenuHelper(this);
        slidingMenu = menuSetup.createMenu();
        findViewById(R.id.menuLogo).setOnClickListener(new MenuLogoClickListener(this));
        findViewById(R.id.rel_acbar_sorting).setOnClickListener(new FoodListSortingButtonListener(this));
        findViewById(R.id.rel_acbar_back).setOnClickListener(new BackClickListener(this));
    }
    /**
     * Routes the options-menu request to the sliding menu and returns false, which stops the
     * platform's own options menu from opening.
     */
    @Override
    public boolean onMenuOpened(int featureId, android.view.Menu menu) {
        slidingMenu.toggle(true);
        return false ;
    }
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Back first closes an open sliding menu; only when the menu is hidden does it leave the
        // screen.
        if (!slidingMenu.isMenuShowing()) {
            // GetRecipesFavs is given the application context rather than the activity, so it can
            // keep running after finish() destroys this screen.
            if (NetworkUtils.isOnline(getApplicationContext()))
                if (Build.VERSION.SDK_INT < 11) new GetRecipesFavs(items, getApplicationContext(), null).execute();
                else new GetRecipesFavs(items, getApplicationContext(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            finish();
            return;
        }
        slidingMenu.toggle(true);
    }
    /**
     * Sorts synchronously on the caller's thread and in place. An index outside 0 to 8 matches no
     * case, so the order stays unchanged and the overlay is only toggled.
     */
    final void sortFoods(int index){
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        switch (index) {
            case 0:
                // A Collator for the Persian locale orders names by that language's rules rather
                // than by raw char codes; Ac_Splash.useAlternateSort picks the alternate
                // comparator instead.
                Collator collator = Collator.getInstance(new Locale("fa"));
                if (!Ac_Splash.useAlternateSort(getApplicationContext()))
                    Collections.sort(items, new PersianCollatorComparator(this, collator));
                else Collections.sort(items, new FoodListAlphabetAltComparator(this, collator));
                break;
            case 3:
                Collections.sort(items, new FavoriteCountComparator(this));
                break;
            case 1:
                Collections.sort(items, new NewestComparator(this));
                break;
            case 2:
                Collections.sort(items, new RatingComparator(this));
                break;
            case 5:
                Collections.sort(items, new ServingsComparator(this));
                break;
            case 4:
                Collections.sort(items, new DifficultyComparator(this));
                break;
            case 6:
                Collections.sort(items, new CookingTimeComparator(this));
                break;
            case 7:
                Collections.sort(items, new StepCountComparator(this));
                break;
            case 8:
                Collections.sort(items, new IngredientsComparator(this));
                break;
        }
        // Hidden again on the same thread right after the sort returns, whichever case ran.
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the menu helper's refresh on every return to the foreground, including the first
        // one after onCreate.
        if (menuSetup != null) menuSetup.refresh();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the favourite/menu request code redraws the rows. If adapter is
        // still null because the load has not finished, the NullPointerException is swallowed by
        // the catch.
        if (resultCode == Activity.RESULT_OK && requestCode==Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate)
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) { }
    }
}
