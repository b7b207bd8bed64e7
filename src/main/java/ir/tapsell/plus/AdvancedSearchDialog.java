/*
 * A dialog with two search forms on a ViewFlipper. Mode 1 searches a term in the places picked by
 * the title, ingredients and steps checkboxes, with optional time and hardness filters. Mode 2
 * searches by up to eight ingredient fields and has its own time and hardness filters. onCreate
 * sizes the window, then initViews binds every widget and wires the tab, toggle, add/remove and
 * search listeners. The search button reads searchMode to choose a search method. Each search
 * method validates its form, turns unchecked filters into -1, dismisses the dialog and starts
 * Ac_Search with the values as extras.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;

/**
 * Every widget field is null until onCreate has set the content view and run initViews, so no
 * method here may be called before the dialog is created.
 */
public class AdvancedSearchDialog extends Dialog {
    /**
     * The activity is the context for adapters, resources, animations and toasts, and it starts
     * Ac_Search after the dialog is dismissed.
     */
    private Activity activity;
    private ViewFlipper viewFlipper;
    private EditText searchEdit, timeEdit, timeEditType2, ingredientEdit1, ingredientEdit2,
                     ingredientEdit3, ingredientEdit4, ingredientEdit5, ingredientEdit6,
                     ingredientEdit7, ingredientEdit8;
    private CheckBox titleCheck, ingredientsCheck, stepsCheck, timeCheck, hardnessCheck,
                     timeCheckType2, hardnessCheckType2;
    /**
     * hardnessIndex and hardnessIndexType2 hold spinner positions 0 to 2. ingredientCount is the
     * number of visible ingredient fields, kept between 1 and 8 by the add and remove buttons.
     * searchMode is 1 for the term form and 2 for the ingredient form, and it must match the
     * flipper child on screen.
     */
    private int hardnessIndex = 0, hardnessIndexType2 = 0, ingredientCount = 2,searchMode=1;
    TextView titleView;

    public AdvancedSearchDialog(Activity a) {
        super(a);
        activity = a;
    }
    /**
     * All eight texts are sent whether their fields are visible or not. The remove button clears a
     * field as it hides it, so a field removed that way sends an empty string.
     */
    private void searchByIngredients() {
        if (validateIngredients()) {
            String i1 = ingredientEdit1.getText().toString();
            String i2 = ingredientEdit2.getText().toString();
            String i3 = ingredientEdit3.getText().toString();
            String i4 = ingredientEdit4.getText().toString();
            String i5 = ingredientEdit5.getText().toString();
            String i6 = ingredientEdit6.getText().toString();
            String i7 = ingredientEdit7.getText().toString();
            String i8 = ingredientEdit8.getText().toString();
            int time = -1, hardness;

            // Time stays -1 when the box is unchecked or when parsing throws. Parsing throws for
            // an empty field or for a value beyond int range, such as "3000000000"; the exception
            // is logged and the search goes ahead without a time limit.
            if (timeCheckType2.isChecked()) {
                try {
                    time = Integer.parseInt(timeEditType2.getText().toString());
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }

            // Hardness is the spinner position (0, 1 or 2) when its box is checked; otherwise -1
            // marks the filter as off.
            if (hardnessCheckType2.isChecked())
                hardness = hardnessIndexType2;
            else
                hardness = -1;

            // The dialog is dismissed before the new activity starts, so it does not stay over the
            // results screen.
            dismiss();
            Intent i = new Intent(activity, Ac_Search.class);

            // Type 2 marks the ingredient form; searchByTitle sends 1 with a different set of
            // extras.
            i.putExtra("type", 2);
            i.putExtra("fromChibpzm", false);

            i.putExtra("i1", i1);
            i.putExtra("i2", i2);
            i.putExtra("i3", i3);
            i.putExtra("i4", i4);
            i.putExtra("i5", i5);
            i.putExtra("i6", i6);
            i.putExtra("i7", i7);
            i.putExtra("i8", i8);

            i.putExtra("time", time);
            i.putExtra("hardness", hardness);

            activity.startActivity(i);
        }
    }
    /**
     * Fills the mode-1 hardness spinner with three fixed labels, colors each one by position,
     * records the chosen position in hardnessIndex and selects the middle entry by default.
     */
    private void setupHardnessSpinner() {
        Spinner spinner = findViewById(R.id.advse_spinner_1_hardness);

        final String[] hardnesses = new String[]{
                "آسان", "متوسط", "سخت"
        };

        // getView casts the row view to TextView, so the b_advshard layout must have a TextView as
        // its root. ArrayAdapter built from a bare layout resource also requires this.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.b_advshard, hardnesses) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Position 0 gets the green box with white text, position 1 the yellow box with
                // black text, and any other position the red box with white text. The labels array
                // has three entries, so the last branch covers only position 2.
                if (position == 0) {
                    v.setBackgroundResource(R.drawable.box_bk_green);
                    ((TextView) v).setTextColor(Color.WHITE);
                } else if (position == 1) {
                    v.setBackgroundResource(R.drawable.box_bk_yellow);
                    ((TextView) v).setTextColor(Color.BLACK);
                } else {
                    v.setBackgroundResource(R.drawable.box_bk_red);
                    ((TextView) v).setTextColor(Color.WHITE);
                }
                ((TextView) v).setText(hardnesses[position]);
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // This value is read only by searchByTitle, and only when hardnessCheck is ticked.
                hardnessIndex = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The field starts at 0 and holds 1 only after the spinner reports this selection through
        // the listener.
        spinner.setSelection(1);
    }
    /**
     * Same as setupHardnessSpinner but for the ingredient form; it writes hardnessIndexType2,
     * which searchByIngredients reads. Keep the labels and colors of both spinners in step.
     */
    private void setupHardnessSpinnerType2() {
        Spinner spinner = findViewById(R.id.advse_spinner_1_hardness_type2);

        final String[] hardnesses = new String[]{
                "آسان", "متوسط", "سخت"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.b_advshard, hardnesses) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == 0) {
                    v.setBackgroundResource(R.drawable.box_bk_green);
                    ((TextView) v).setTextColor(Color.WHITE);
                } else if (position == 1) {
                    v.setBackgroundResource(R.drawable.box_bk_yellow);
                    ((TextView) v).setTextColor(Color.BLACK);
                } else {
                    v.setBackgroundResource(R.drawable.box_bk_red);
                    ((TextView) v).setTextColor(Color.WHITE);
                }

                ((TextView) v).setText(hardnesses[position]);
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                hardnessIndexType2 = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner.setSelection(1);
    }

    /**
     * Runs all three checks without stopping early, and each failing check shows its own toast.
     * For example, the term "x" with no box checked fails the first and third checks, so two
     * toasts appear and false is returned.
     */
    private boolean validateSearchFilters() {
        boolean isValid = true;

        // The term is compared with "" exactly, so a term of only spaces counts as given and then
        // needs a place box checked.
        if (!searchEdit.getText().toString().equals("")) {
            if (!titleCheck.isChecked() && !ingredientsCheck.isChecked() && !stepsCheck.isChecked()) {
                Toast.makeText(activity, "لطفا یکی از فیلتر ها را انتخاب نمایید", Toast.LENGTH_LONG).show();
                isValid = false;
            }
        }
        if (timeCheck.isChecked() && timeEdit.getText().toString().equals("")) {
            Toast.makeText(activity, "لطفا حداکثر زمان را وارد کنید", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        // With every box unchecked the form is rejected even when the term is empty.
        if (!titleCheck.isChecked() && !ingredientsCheck.isChecked() && !stepsCheck.isChecked()
                && !timeCheck.isChecked() && !hardnessCheck.isChecked()) {
            Toast.makeText(activity, "لطفا یکی از فیلتر ها را انتخاب نمایید", Toast.LENGTH_LONG).show();
            isValid = false;
        }

        return isValid;
    }
    /**
     * Returns false only when all eight fields are blank, the time box is checked and the time
     * text is empty. Every other combination passes, including all fields blank with the time box
     * unchecked.
     */
    private boolean validateIngredients() {
        boolean isValid = true;

        // Only ordinary spaces are removed before the emptiness test, so "  " counts as blank
        // while a tab or other whitespace does not.
        if (ingredientEdit1.getText().toString().replace(" ", "").equals("")
                && ingredientEdit2.getText().toString().replace(" ", "").equals("")
                && ingredientEdit3.getText().toString().replace(" ", "").equals("")
                && ingredientEdit4.getText().toString().replace(" ", "").equals("")
                && ingredientEdit5.getText().toString().replace(" ", "").equals("")
                && ingredientEdit6.getText().toString().replace(" ", "").equals("")
                && ingredientEdit7.getText().toString().replace(" ", "").equals("")
                && ingredientEdit8.getText().toString().replace(" ", "").equals("")
                && timeCheckType2.isChecked()
                && timeEditType2.getText().toString().equals("")) {
            Toast.makeText(activity, "لطفا حداکثر زمان را وارد کنید", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        return isValid;
    }
    /**
     * Must run after setContentView, since every findViewById here reads the dialog's content. The
     * click handlers use fields bound further down, which is fine because they run only after this
     * method has returned.
     */
    private void initViews() {
        viewFlipper = findViewById(R.id.flipper);
        titleView = findViewById(R.id.tv_title);
        final TextView type1 = findViewById(R.id.advse_tv_type1);
        final TextView type2 = findViewById(R.id.advse_tv_type2);

        searchEdit = findViewById(R.id.advse_et_search);
        setupHardnessSpinner();

        type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two flipper children, showNext from child 1 wraps to child 0, so this guard
                // makes a second tap on the active tab do nothing.
                if(viewFlipper.getDisplayedChild()!=0)
                {
                    // searchMode is set together with the flip so the search button always matches
                    // the form on screen.
                    searchMode=1;

                    viewFlipper.setInAnimation(activity, R.anim.slide_in_right);
                    viewFlipper.setOutAnimation(activity, R.anim.slide_out_left);
                    viewFlipper.showNext();

                    type1.setBackgroundColor(Color.parseColor("#ffffff"));
                    type1.setTextColor(Color.parseColor("#414042"));
                    type2.setBackgroundColor(Color.parseColor("#f1f2f2"));
                    type2.setTextColor(Color.parseColor("#a7a9ac"));
                }
            }
        });
        type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror of the first tab: showPrevious from child 0 wraps to child 1.
                if(viewFlipper.getDisplayedChild()!=1)
                {
                    searchMode=2;

                    viewFlipper.setInAnimation(activity, R.anim.slide_in_left);
                    viewFlipper.setOutAnimation(activity, R.anim.slide_out_right);
                    viewFlipper.showPrevious();

                    type2.setBackgroundColor(Color.parseColor("#ffffff"));
                    type2.setTextColor(Color.parseColor("#414042"));

                    type1.setBackgroundColor(Color.parseColor("#f1f2f2"));
                    type1.setTextColor(Color.parseColor("#a7a9ac"));
                    // Moves the cursor to the first ingredient field once the ingredient form is
                    // shown.
                    ingredientEdit1.requestFocus();
                }
            }
        });


        timeEdit = findViewById(R.id.advse_et_1_time);
        titleCheck = findViewById(R.id.advse_ch_ch_title);
        ingredientsCheck = findViewById(R.id.advse_ch_ch_ingr);
        stepsCheck = findViewById(R.id.advse_ch_ch_steps);
        timeCheck = findViewById(R.id.advse_ch_ch_time);
        hardnessCheck = findViewById(R.id.advse_ch_1_hardness);

        // Tapping the whole row toggles its checkbox, so the user need not hit the small box.
        findViewById(R.id.advse_ll_ch_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleCheck.setChecked(!titleCheck.isChecked());
            }
        });
        findViewById(R.id.advse_ll_ch_ingr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ingredientsCheck.setChecked(!ingredientsCheck.isChecked());
            }
        });
        findViewById(R.id.advse_ll_ch_steps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stepsCheck.setChecked(!stepsCheck.isChecked());
            }
        });
        findViewById(R.id.advse_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search button has no validation of its own; each search method checks its
                // form and returns without doing anything when the check fails.
                if(searchMode==1)
                    searchByTitle();
                else
                    searchByIngredients();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the term search. Returning false lets the editor
                // go on with its default handling of the action.
                if(actionId==EditorInfo.IME_ACTION_SEARCH)
                {
                    searchByTitle();
                }
                return false;
            }
        });


        ImageView add = findViewById(R.id.advse_img_adding);
        ImageView remove = findViewById(R.id.advse_img_removeing);
        timeCheckType2 = findViewById(R.id.advse_ch_ch_time_type2);
        hardnessCheckType2 = findViewById(R.id.advse_ch_1_hardness_type2);

        ingredientEdit1 = findViewById(R.id.advse_et_ing1);
        ingredientEdit2 = findViewById(R.id.advse_et_ing2);
        ingredientEdit3 = findViewById(R.id.advse_et_ing3);
        ingredientEdit4 = findViewById(R.id.advse_et_ing4);
        ingredientEdit5 = findViewById(R.id.advse_et_ing5);
        ingredientEdit6 = findViewById(R.id.advse_et_ing6);
        ingredientEdit7 = findViewById(R.id.advse_et_ing7);
        ingredientEdit8 = findViewById(R.id.advse_et_ing8);

        // The count is raised before the switch, so case n shows field n. Example: count 2, tap,
        // count 3 and the third field appears; at 8 nothing happens.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ingredientCount<8)
                {
                    ingredientCount++;
                    switch(ingredientCount)
                    {
                        case 2:
                            ingredientEdit2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            ingredientEdit3.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            ingredientEdit4.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            ingredientEdit5.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            ingredientEdit6.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            ingredientEdit7.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            ingredientEdit8.setVisibility(View.VISIBLE);
                            break;

                    }
                }
            }
        });
        // Hides and clears field n for count n, then lowers the count. Example: count 3 hides and
        // empties the third field and leaves 2. At count 1 the first field always stays.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ingredientCount>1)
                {
                    switch(ingredientCount)
                    {
                        case 2:
                            ingredientEdit2.setVisibility(View.GONE);
                            ingredientEdit2.setText("");
                            break;
                        case 3:
                            ingredientEdit3.setVisibility(View.GONE);
                            ingredientEdit3.setText("");
                            break;
                        case 4:
                            ingredientEdit4.setVisibility(View.GONE);
                            ingredientEdit4.setText("");
                            break;
                        case 5:
                            ingredientEdit5.setVisibility(View.GONE);
                            ingredientEdit5.setText("");
                            break;
                        case 6:
                            ingredientEdit6.setVisibility(View.GONE);
                            ingredientEdit6.setText("");
                            break;
                        case 7:
                            ingredientEdit7.setVisibility(View.GONE);
                            ingredientEdit7.setText("");
                            break;
                        case 8:
                            ingredientEdit8.setVisibility(View.GONE);
                            ingredientEdit8.setText("");
                            break;

                    }

                    // The count is lowered after the switch so it still names the field that was
                    // just hidden.
                    ingredientCount--;
                }
            }
        });

        timeEditType2 = findViewById(R.id.advse_et_1_time_type2);
        TextView t1=findViewById(R.id.advse_tv_1_type2);
        TextView t2=findViewById(R.id.advse_tv_1_time_type2);
        TextView t3=findViewById(R.id.advse_tv_2_time2);
        TextView t4=findViewById(R.id.advse_tv_1_hardness_type2);


        // The ingredient form's spinner is set up last, once its widgets have been bound.
        setupHardnessSpinnerType2();

    }
    /**
     * Builds the type-1 search from the term, the three place flags and the optional time and
     * hardness filters, with -1 for any filter that is off, then starts Ac_Search.
     */
    private void searchByTitle() {
        if(validateSearchFilters())
        {
            String searchTerm = searchEdit.getText().toString();
            boolean inTitle = titleCheck.isChecked();
            boolean inIngredients = ingredientsCheck.isChecked();
            boolean inSteps = stepsCheck.isChecked();
            int maxTime;
            int hardness;

            // Runs only after validateSearchFilters has passed, which rejects an empty time when
            // the box is checked.
            // A value that does not parse as an int is logged and leaves the time filter off, as
            // in searchByIngredients.
            if (timeCheck.isChecked()) {
                try {
                    maxTime = Integer.parseInt(timeEdit.getText().toString());
                } catch (NumberFormatException e) {
                    Logger.logSilently(e);
                    maxTime = -1;
                }
            }
            else
                maxTime = -1;
            // Sends hardness as a position from 0 to 2, or -1 when its box is unchecked, the same
            // rule searchByIngredients uses.
            if (hardnessCheck.isChecked())
                hardness = hardnessIndex;
            else
                hardness = -1;

            dismiss();
            Intent i = new Intent(activity, Ac_Search.class);
            // The extras "title", "ingr" and "steps" carry the three checkbox states as booleans,
            // alongside the term and the two filters.
            i.putExtra("type",1);
            i.putExtra("fromChibpzm", false);
            i.putExtra("searchTerm", searchTerm);
            i.putExtra("title", inTitle);
            i.putExtra("ingr", inIngredients);
            i.putExtra("steps", inSteps);
            i.putExtra("time", maxTime);
            i.putExtra("hardness", hardness);

            activity.startActivity(i);
        }
    }

 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be dropped before setContentView; Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_advsearch);

        final double percentForWidth = 0.95;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Width and height are both 95% of the screen; height is used only to tell portrait from
        // landscape. Example: 1080x2340 gives 1026 against 2223, so the width stays 1026.
        int dialogWidth = (int)(dm.widthPixels *percentForWidth);
        int dialogHeight = (int)(dm.heightPixels *percentForWidth);

        // In landscape the 95% width is larger than the 95% height. Example: 2340x1080 gives 2223
        // against 1026, so the width becomes 0.55 × 2340 = 1287.
        if(dialogWidth > dialogHeight)
            dialogWidth = (int)(dm.widthPixels *0.55);

        if (getWindow() != null) {
            // Only the width is fixed; the height wraps the content.
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Views are bound last, after the content view exists.
        initViews();
    }
}
