/*
 * Connects the sorting spinner in the activity's action bar to SortRecipes. The constructor fills
 * the spinner from two parallel arrays, one of labels and one of sort modes, then shows the
 * sorting frame and makes a tap anywhere on that frame open the spinner. Each new choice starts a
 * SortRecipes task on one shared background thread; the task sorts a copy of the shared recipe
 * list and writes it back in place so the adapter redraws. selectedSort is the only changing
 * state: it is read both to skip repeated selections and to highlight the current row in the
 * drop-down.
 */
package ir.zendatia.papillon.papillonchef.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Adapter_RecipeList;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.R;
import ir.tapsell.plus.RecipeListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SpinnerStuff {
    // recipe list sortings.
    private Spinner sortingSpinner;
    /**
     * Spinner position of the current order. It starts at 0, so picking position 0 first never
     * starts a sort.
     */
    private int selectedSort = 0;
    private Activity activity;
    private ArrayList<RecipeListItem> recipes;
    private Adapter_RecipeList adapter;
    private String[] sortLabels;
    /**
     * Indexed by the same spinner position as sortLabels, so it must be at least as long as
     * sortLabels or selecting a later row throws.
     */
    private int[] sortModes;
    private HashMap<String, Integer> hidPositions;
    /**
     * Static, so every instance shares one worker thread and sorts requested from different
     * screens run one after another.
     */
    private static final Executor SORT_EXECUTOR = Executors.newSingleThreadExecutor();

    public static final int SPINNER_INDEX_0_ALPHABETIC = 0;
    public static final int SPINNER_INDEX_1_NEW_ONES = 1;
    public static final int SPINNER_INDEX_2_LIKED = 2;

    /**
     * Mode in which SortRecipes orders items by the hidPositions map instead of by a recipe field.
     */
    public static final int SPINNER_INDEX_MANFI_1_DEFAULT = -1;

    public SpinnerStuff(Activity activity, ArrayList<RecipeListItem> recipes, Adapter_RecipeList adapter, String[] sortLabels, int[] sortModes, HashMap<String, Integer> hidPositions) {
        this.activity = activity;
        this.recipes = recipes;
        this.adapter = adapter;
        this.sortLabels = sortLabels;
        this.sortModes = sortModes;
        this.hidPositions = hidPositions;
        setUpSpinner();
        // Made visible only after the spinner has its adapter and its listener.
        activity.findViewById(R.id.fr_acbar_sorting).setVisibility(View.VISIBLE);
    }

    private void setUpSpinner() {
        sortingSpinner = activity.findViewById(R.id.spinner_sorting);
        final Typeface typeface = AppUtils.getFontTypeFace(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.b_sorting, sortLabels) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView txt = (TextView) v;
                // The text comes from sortLabels by position, the same array the adapter was built
                // with.
                txt.setText(sortLabels[position]);
                txt.setTypeface(typeface);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView txt = (TextView) v;
                txt.setTypeface(typeface);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                txt.setPadding(AppUtils.dpToPx(16, activity), 0, AppUtils.dpToPx(16, activity), 0);
                // Only the row at selectedSort gets the darker background, so the highlight
                // follows the last handled selection.
                if (selectedSort != position) {
                    txt.setBackgroundColor(Color.parseColor("#ffffff"));    // surface color
                } else {
                    txt.setBackgroundColor(Color.parseColor("#e3e3e3"));    // selected item color
                }
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortingSpinner.setAdapter(adapter);
        activity.findViewById(R.id.fr_acbar_sorting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortingSpinner.performClick();
            }
        });
        // Setting the selection before registering the listener, together with the position check
        // below, keeps the initial selection callback from launching a sort.
        sortingSpinner.setSelection(selectedSort);
        sortingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position != selectedSort) {
                    // Updated before the task is created, so the drop-down highlights the new row
                    // at once, even while the sort is still running.
                    selectedSort = position;
                    SortRecipes sortRecipes = new SortRecipes(activity.findViewById(R.id.ll_loading), sortModes[selectedSort], activity, recipes, SpinnerStuff.this.adapter, hidPositions);
                    // A dedicated single-thread executor keeps the sort from queueing behind other
                    // AsyncTasks on the default serial executor, and runs successive sorts one at a time.
                    sortRecipes.executeOnExecutor(SORT_EXECUTOR);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
