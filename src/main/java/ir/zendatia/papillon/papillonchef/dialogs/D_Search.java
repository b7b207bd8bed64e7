/*
 * Shows an advanced recipe search dialog whose ViewFlipper holds two pages: a text search with
 * field checkboxes and optional max-time and hardness filters, and an ingredient search with up to
 * eight ingredient fields and its own time and hardness filters. Tab clicks flip between the pages
 * and set searchMode, which the search button reads to pick searchByTitle or searchByIngredients.
 * Each search method runs its validator, reads the controls, turns unchecked or unparsable filters
 * into -1, dismisses the dialog and starts Ac_Search with the values as Intent extras. The two
 * hardness spinners store their selected positions in fields that the search methods read later.
 * initViews runs from onCreate after setContentView, because every findViewById lookup needs the
 * inflated layout.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ir.zendatia.papillon.papillonchef.Ac_Search;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.R;

/**
 * Keeps references to the controls of both flipper pages so that the click handlers and search
 * methods can read them after initViews has looked them up once.
 */
public class D_Search extends Dialog {
    /**
     * Host activity, used for display metrics, the font, animations, Toasts and starting
     * Ac_Search.
     */
    private Activity activity;
    private ViewFlipper searchFlipper;
    TextView titleView;
    private CheckBox timeType2Check, hardnessType2Check, timeCheck, hardnessCheck, ingrCheck, stepsCheck, titleCheck;
    /**
     * Spinner positions 0 to 2, written by each spinner's selection listener; they are sent only
     * when the matching hardness checkbox is ticked.
     */
    private int hardnessIndex = 0, hardnessType2Index = 0;
    private EditText timeEdit, searchEdit, ingredient1Edit, ingredient2Edit, ingredient3Edit, ingredient4Edit,
                     ingredient5Edit, ingredient6Edit, ingredient7Edit, ingredient8Edit, timeType2Edit;
    /**
     * Kept between 1 and 8 by the add and remove handlers; the field whose number equals this
     * count is the one the remove handler hides next.
     */
    private int ingredientCount = 2; // count of visible ingredient edittexts
    /**
     * 1 pairs with flipper child 0 (text search) and 2 with child 1 (ingredient search); the tab
     * handlers keep the two in step.
     */
    private int searchMode = 1;

    /**
     * Only stores the activity; the views do not exist until onCreate inflates the layout.
     */
    public D_Search(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_advsearch);


        //////////////    Set Dialog Width and Height    ////
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Takes 95% of each screen side. Only width is applied, and the height is used only to
        // detect landscape, where width drops to 55%; for example, at 1920x1080 the width is first
        // 1824, which exceeds 1026, so it becomes 1056.
        int screenWidth = (int) (displayMetrics.widthPixels * 0.95);
        int screenHeight = (int) (displayMetrics.heightPixels * 0.95);
        if (screenWidth > screenHeight)
            screenWidth = (int) (displayMetrics.widthPixels * 0.55);
        // getWindow can return null, so the layout size is applied only when a window exists.
        if (getWindow() != null)
            getWindow().setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        // initialize controls
        initViews();
    }

    /**
     * Looks up every control, applies the app font and wires the tab, checkbox row, search,
     * keyboard and ingredient add/remove listeners, then builds both hardness spinners.
     */
    private void initViews(){
        searchFlipper = findViewById(R.id.flipper);
        Typeface fontTypeface = AppUtils.getFontTypeFace(activity);
        titleView = findViewById(R.id.tv_title);
        titleView.setTypeface(fontTypeface);
        final TextView type1Tab = findViewById(R.id.advse_tv_type1);
        type1Tab.setTypeface(fontTypeface);
        final TextView type2Tab = findViewById(R.id.advse_tv_type2);
        type2Tab.setTypeface(fontTypeface);
        searchEdit = findViewById(R.id.advse_et_search);
        searchEdit.setTypeface(fontTypeface);

        // A single variable is reused only to apply the font to each label in turn.
        TextView T = findViewById(R.id.advse_tv_ch_title);
        T.setTypeface(fontTypeface);
        T = findViewById(R.id.advse_tv_ch_ingr);
        T.setTypeface(fontTypeface);
        T = findViewById(R.id.advse_tv_ch_steps);
        T.setTypeface(fontTypeface);
        T = findViewById(R.id.advse_tv_1_time);
        T.setTypeface(fontTypeface);
        T = findViewById(R.id.advse_tv_2_time);
        T.setTypeface(fontTypeface);
        T = findViewById(R.id.advse_tv_1_hardness);
        T.setTypeface(fontTypeface);
        T = findViewById(R.id.advse_btn_search);
        T.setTypeface(fontTypeface);




        // setup hardness spinner
        setupHardnessSpinner();

        // click on type tab 1
        type1Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when page 0 is not already showing. With two children, showNext from
                // child 1 wraps around to child 0. The animations are set before showNext so that
                // this flip uses them.
                if (searchFlipper.getDisplayedChild() != 0) {
                    searchMode = 1;
                    searchFlipper.setInAnimation(activity, R.anim.slide_in_right);
                    searchFlipper.setOutAnimation(activity, R.anim.slide_out_left);
                    searchFlipper.showNext();

                    // The white background with dark text marks the active tab, and the grey pair
                    // marks the inactive one.
                    type1Tab.setBackgroundColor(Color.parseColor("#ffffff"));
                    type1Tab.setTextColor(Color.parseColor("#414042"));
                    type2Tab.setBackgroundColor(Color.parseColor("#f1f2f2"));
                    type2Tab.setTextColor(Color.parseColor("#a7a9ac"));
                }

            }
        });
        // click on type tab 2
        type2Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when page 1 is not showing; showPrevious from child 0 wraps to child
                // 1, and the slide directions are the mirror of the first tab.
                if (searchFlipper.getDisplayedChild() != 1) {
                    searchMode = 2;
                    searchFlipper.setInAnimation(activity, R.anim.slide_in_left);
                    searchFlipper.setOutAnimation(activity, R.anim.slide_out_right);
                    searchFlipper.showPrevious();
                    type2Tab.setBackgroundColor(Color.parseColor("#ffffff"));
                    type2Tab.setTextColor(Color.parseColor("#414042"));
                    type1Tab.setBackgroundColor(Color.parseColor("#f1f2f2"));
                    type1Tab.setTextColor(Color.parseColor("#a7a9ac"));
                    // Puts the cursor in the first ingredient field as soon as the ingredient page
                    // opens.
                    ingredient1Edit.requestFocus();
                }
            }
        });

        // max time edit text on type 1
        timeEdit = findViewById(R.id.advse_et_1_time);
        timeEdit.setTypeface(fontTypeface);


        titleCheck = findViewById(R.id.advse_ch_ch_title);
        ingrCheck = findViewById(R.id.advse_ch_ch_ingr);
        stepsCheck = findViewById(R.id.advse_ch_ch_steps);
        timeCheck = findViewById(R.id.advse_ch_ch_time);
        hardnessCheck = findViewById(R.id.advse_ch_1_hardness);
        // Tapping anywhere on a row flips its checkbox, so the whole row acts as the toggle; the
        // next two rows work the same way.
        findViewById(R.id.advse_ll_ch_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleCheck.setChecked(!titleCheck.isChecked());
            }
        });
        findViewById(R.id.advse_ll_ch_ingr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingrCheck.setChecked(!ingrCheck.isChecked());
            }
        });
        findViewById(R.id.advse_ll_ch_steps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepsCheck.setChecked(!stepsCheck.isChecked());
            }
        });



        // click on search button, search by the selected type
        findViewById(R.id.advse_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is shared by both pages, so searchMode decides which search and which
                // validator run.
                if (searchMode == 1)
                    searchByTitle();
                else
                    searchByIngredients();

            }
        });
        // search when user press the search key on virtual keyboard
        searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key always runs the text search, whatever searchMode
                // holds.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchByTitle();
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });



        ImageView addingIngrImg = findViewById(R.id.advse_img_adding);
        ImageView removeingIngrImg = findViewById(R.id.advse_img_removeing);
        timeType2Check = findViewById(R.id.advse_ch_ch_time_type2);
        hardnessType2Check = findViewById(R.id.advse_ch_1_hardness_type2);
        ingredient1Edit = findViewById(R.id.advse_et_ing1);
        ingredient1Edit.setTypeface(fontTypeface);
        ingredient2Edit = findViewById(R.id.advse_et_ing2);
        ingredient2Edit.setTypeface(fontTypeface);
        ingredient3Edit = findViewById(R.id.advse_et_ing3);
        ingredient3Edit.setTypeface(fontTypeface);
        ingredient4Edit = findViewById(R.id.advse_et_ing4);
        ingredient4Edit.setTypeface(fontTypeface);
        ingredient5Edit = findViewById(R.id.advse_et_ing5);
        ingredient5Edit.setTypeface(fontTypeface);
        ingredient6Edit = findViewById(R.id.advse_et_ing6);
        ingredient6Edit.setTypeface(fontTypeface);
        ingredient7Edit = findViewById(R.id.advse_et_ing7);
        ingredient7Edit.setTypeface(fontTypeface);
        ingredient8Edit = findViewById(R.id.advse_et_ing8);
        ingredient8Edit.setTypeface(fontTypeface);

        // add new ingredient edittext
        addingIngrImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one field at a time up to eight. The count is incremented first and then
                // names the field to reveal; for example, a count of 3 becomes 4 and
                // ingredient4Edit is shown.
                if (ingredientCount < 8) {
                    ingredientCount++;
                    switch (ingredientCount) {
                        case 2:
                            ingredient2Edit.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            ingredient3Edit.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            ingredient4Edit.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            ingredient5Edit.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            ingredient6Edit.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            ingredient7Edit.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            ingredient8Edit.setVisibility(View.VISIBLE);
                            break;
                    }

                }
            }
        });
        // remove last ingredient edittext
        removeingIngrImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides and clears the last visible field, never going below one field. Clearing
                // matters because searchByIngredients reads all eight fields whether or not they
                // are visible, so a hidden field that kept its text would still be searched.
                if (ingredientCount > 1) {
                    switch (ingredientCount) {
                        case 2:
                            ingredient2Edit.setVisibility(View.GONE);
                            ingredient2Edit.setText("");
                            break;
                        case 3:
                            ingredient3Edit.setVisibility(View.GONE);
                            ingredient3Edit.setText("");
                            break;
                        case 4:
                            ingredient4Edit.setVisibility(View.GONE);
                            ingredient4Edit.setText("");
                            break;
                        case 5:
                            ingredient5Edit.setVisibility(View.GONE);
                            ingredient5Edit.setText("");
                            break;
                        case 6:
                            ingredient6Edit.setVisibility(View.GONE);
                            ingredient6Edit.setText("");
                            break;
                        case 7:
                            ingredient7Edit.setVisibility(View.GONE);
                            ingredient7Edit.setText("");
                            break;
                        case 8:
                            ingredient8Edit.setVisibility(View.GONE);
                            ingredient8Edit.setText("");
                            break;
                    }
                    // The decrement comes after the switch so that the switch still points at the
                    // field being hidden; for example, a count of 3 hides ingredient3Edit and
                    // becomes 2.
                    ingredientCount--;
                }
            }
        });

        // time edit text on type 2
        timeType2Edit = findViewById(R.id.advse_et_1_time_type2);
        timeType2Edit.setTypeface(fontTypeface);


        T = findViewById(R.id.advse_tv_1_type2);
        T.setTypeface(fontTypeface);
        T = findViewById(R.id.advse_tv_1_time_type2);
        T.setTypeface(fontTypeface);
        T = findViewById(R.id.advse_tv_2_time2);
        T.setTypeface(fontTypeface);
        T = findViewById(R.id.advse_tv_1_hardness_type2);
        T.setTypeface(fontTypeface);

        // setup hardness spinner on type 2
        setupHardnessType2Spinner();
    }


    /**
     * The three checks run independently, so more than one Toast can appear, and the method
     * returns false if any check fails.
     */
    private boolean validateFilters() {
        boolean result = true;
        // Rejects a non-empty search term when none of the title, ingredient or step checkboxes
        // says where to look; an empty term passes this check.
        if (!titleCheck.isChecked() && !ingrCheck.isChecked() && !stepsCheck.isChecked() && !searchEdit.getText().toString().equals("")) {
            Toast.makeText(activity, "لطفا یکی از فیلتر ها را انتخاب نمایید", Toast.LENGTH_LONG).show();
            result = false;
        }
        // A ticked time filter needs a value; text that is present but not numeric passes here and
        // is later turned into -1 by searchByTitle.
        if (timeCheck.isChecked() && timeEdit.getText().toString().equals("")) {
            Toast.makeText(activity, "لطفا حداکثر زمان را وارد کنید", Toast.LENGTH_LONG).show();
            result = false;
        }
        // Rejects a search with no filter at all, even when the search term is empty.
        if (!titleCheck.isChecked() && !ingrCheck.isChecked() && !stepsCheck.isChecked() && !timeCheck.isChecked() && !hardnessCheck.isChecked()){
            Toast.makeText(activity, "لطفا یکی از فیلتر ها را انتخاب نمایید", Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }

    /**
     * Returns false only when all eight fields are blank after spaces are removed and the time
     * filter is ticked with an empty time field; every other combination passes.
     */
    private boolean validateIngredients() {
        boolean result = true;
        // Removing spaces first means a field holding only spaces counts as blank.
        if (ingredient1Edit.getText().toString().replace(" ", "").equals("") &&
                ingredient2Edit.getText().toString().replace(" ", "").equals("") &&
                ingredient3Edit.getText().toString().replace(" ", "").equals("") &&
                ingredient4Edit.getText().toString().replace(" ", "").equals("") &&
                ingredient5Edit.getText().toString().replace(" ", "").equals("") &&
                ingredient6Edit.getText().toString().replace(" ", "").equals("") &&
                ingredient7Edit.getText().toString().replace(" ", "").equals("") &&
                ingredient8Edit.getText().toString().replace(" ", "").equals("")) {
            if (timeType2Check.isChecked() && timeType2Edit.getText().toString().equals("")) {
                Toast.makeText(activity, "لطفا حداکثر زمان را وارد کنید", Toast.LENGTH_LONG).show();
                result = false;
            }
        }
        return result;
    }

    /**
     * Runs the ingredient search. The raw text of all eight fields is sent unchanged, so blank
     * fields go through as empty strings.
     */
    private void searchByIngredients() {
        if (validateIngredients()) {
            String ing1 = ingredient1Edit.getText().toString();
            String ing2 = ingredient2Edit.getText().toString();
            String ing3 = ingredient3Edit.getText().toString();
            String ing4 = ingredient4Edit.getText().toString();
            String ing5 = ingredient5Edit.getText().toString();
            String ing6 = ingredient6Edit.getText().toString();
            String ing7 = ingredient7Edit.getText().toString();
            String ing8 = ingredient8Edit.getText().toString();
            // -1 tells Ac_Search that the filter is off; it stays -1 when the box is unticked or
            // the time fails to parse.
            int time = -1;
            int hardness = -1;
            if (timeType2Check.isChecked()) {
                try {
                    // For example, "45" gives 45, while "4 5" or "abc" throws
                    // NumberFormatException, which is logged and leaves time at -1.
                    time = Integer.parseInt(timeType2Edit.getText().toString());
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
            if (hardnessType2Check.isChecked()) {
                hardness = hardnessType2Index;
            }

            // The dialog is closed before the results activity starts.
            dismiss();
            Intent intent = new Intent(activity, Ac_Search.class);
            // type 2 marks an ingredient search and carries the i1 to i8 keys; searchByTitle sends
            // type 1 with a different set of keys.
            intent.putExtra("type", 2);
            intent.putExtra("fromChibpzm", false);
            intent.putExtra("i1", ing1);
            intent.putExtra("i2", ing2);
            intent.putExtra("i3", ing3);
            intent.putExtra("i4", ing4);
            intent.putExtra("i5", ing5);
            intent.putExtra("i6", ing6);
            intent.putExtra("i7", ing7);
            intent.putExtra("i8", ing8);
            intent.putExtra("time", time);
            intent.putExtra("hardness", hardness);
            activity.startActivity(intent);

        }
    }

    /**
     * Runs the text search: sends the term, the three field flags, and time and hardness, each -1
     * unless its checkbox is ticked and its value is usable.
     */
    private void searchByTitle() {
        if (validateFilters()) {
            String term = searchEdit.getText().toString();
            boolean title = titleCheck.isChecked();
            boolean ingr = ingrCheck.isChecked();
            boolean steps = stepsCheck.isChecked();

            int time = -1;
            if (timeCheck.isChecked()) {// if check preparing time is checked
                try {
                    // Parse failures are caught and logged, so time stays -1 and the search still
                    // goes ahead.
                    time = Integer.parseInt(timeEdit.getText().toString()); // set max cooking time to the given value
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
            int hardness = -1;
            if (hardnessCheck.isChecked())// if check recipe hardness is checked
                hardness = hardnessIndex;
            dismiss();

            Intent intent = new Intent(activity, Ac_Search.class);
            intent.putExtra("type", 1);
            intent.putExtra("fromChibpzm", false);
            intent.putExtra("searchTerm", term);
            intent.putExtra("title", title);
            intent.putExtra("ingr", ingr);
            intent.putExtra("steps", steps);
            intent.putExtra("time", time);
            intent.putExtra("hardness", hardness);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds the text search page's hardness spinner with three colored labels and records each
     * selection in hardnessIndex.
     */
    private void setupHardnessSpinner() {
        Spinner spinner = findViewById(R.id.advse_spinner_1_hardness);
        final Typeface fontTypeface = AppUtils.getFontTypeFace(activity);
        // The order of this array decides the index that is sent, so position 0 is green, 1 is
        // yellow and 2 is red in getView below.
        final String[] items = {"آسان", "متوسط", "سخت"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.b_advshard, items) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Recolors the collapsed spinner view on every call, because a recycled view keeps
                // the colors set for its previous position.
                View column = super.getView(position, convertView, parent);
                ////////////////    Easy Recipe
                if (position == 0) {
                    column.setBackgroundResource(R.drawable.box_bk_green);
                    ((TextView) column).setTextColor(Color.WHITE);
                    /////////    Normal  Recipe
                } else if (position == 1) {
                    column.setBackgroundResource(R.drawable.box_bk_yellow);
                    ((TextView) column).setTextColor(Color.BLACK);
                } else {   ///////   Hard Recipe
                    column.setBackgroundResource(R.drawable.box_bk_red);
                    ((TextView) column).setTextColor(Color.WHITE);
                }
                ((TextView) column).setText(items[position]);
                ((TextView) column).setTypeface(fontTypeface);
                return column;
            }

            @Override
            public View getDropDownView(int pos, View currView, @NonNull ViewGroup parent) {
                // The drop-down rows keep the default look and only get the app font.
                View row = super.getDropDownView(pos, currView, parent);
                ((TextView) row).setTypeface(fontTypeface);
                return row;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the only place hardnessIndex changes.
                hardnessIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts on the middle item; the listener then records position 1 in place of the field's
        // initial 0.
        spinner.setSelection(1);
    }

    /**
     * Same as setupHardnessSpinner, but for the ingredient page's spinner, and it writes
     * hardnessType2Index.
     */
    private void setupHardnessType2Spinner() {
        Spinner spinner = findViewById(R.id.advse_spinner_1_hardness_type2);
        final Typeface fontTypeface = AppUtils.getFontTypeFace(activity);
        final String[] items = {"آسان", "متوسط", "سخت"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.b_advshard, items) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View column = super.getView(position, convertView, parent);
                ////////////////    Easy Recipe
                if (position == 0) {
                    column.setBackgroundResource(R.drawable.box_bk_green);
                    ((TextView) column).setTextColor(Color.WHITE);
                    /////////    Normal  Recipe
                } else if (position == 1) {
                    column.setBackgroundResource(R.drawable.box_bk_yellow);
                    ((TextView) column).setTextColor(Color.BLACK);
                } else {   ///////   Hard Recipe
                    column.setBackgroundResource(R.drawable.box_bk_red);
                    ((TextView) column).setTextColor(Color.WHITE);
                }
                ((TextView) column).setText(items[position]);
                ((TextView) column).setTypeface(fontTypeface);
                return column;
            }

            @Override
            public View getDropDownView(int pos, View currView, @NonNull ViewGroup parent) {
                View row = super.getDropDownView(pos, currView, parent);
                ((TextView) row).setTypeface(fontTypeface);
                return row;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the only place hardnessType2Index changes; searchByIngredients reads it.
                hardnessType2Index = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts on the middle item, just like the text search spinner.
        spinner.setSelection(1);
    }

}
