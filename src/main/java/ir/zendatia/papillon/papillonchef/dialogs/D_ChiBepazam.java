/*
 * Collects up to eight ingredient names, an optional maximum time and an optional difficulty, then
 * opens Ac_Search with them as intent extras and closes itself. onCreate sizes the window and
 * calls initViews. initViews binds the views, wires the add and remove buttons that show or hide
 * ingredient fields, and calls setupHardnessSpinner. The spinner's listener writes the chosen
 * position into hardnessIndex, which search reads only when the difficulty checkbox is ticked.
 * search runs validateInput first and sends nothing when it fails.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Search;
import ir.zendatia.papillon.papillonchef.R;

public class D_ChiBepazam extends Dialog {

    Activity activity ;
    private EditText ingredient1;
    private EditText ingredient2;
    private EditText ingredient3;
    private EditText ingredient4;
    private EditText ingredient5;
    private EditText ingredient6;
    private EditText ingredient7;
    private EditText ingredient8;
    private EditText timeEditText;
    private CheckBox timeCheckBox;
    private CheckBox hardnessCheckBox;
    /**
     * Counts the ingredient fields treated as shown, kept within 1..8 by the add and remove
     * handlers. It starts at 4, so the first add reveals ingredient5 and the first remove hides
     * ingredient4; the starting visibility of each field comes from the layout, not from this
     * code.
     */
    private int visibleIngredientCount = 4;
    TextView titleView ;


    public D_ChiBepazam(Activity activity){
        super(activity) ;
        this.activity = activity ;
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance); requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_chibpz);

        // resize dialog
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.95);
        int dialogHeight = (int) (displayMetrics.heightPixels * 0.95);
        // Same sizing rule as the serving dialog: 95% of the width, or 55% when the screen is
        // wider than tall. For example, a 1920x1080 screen gives 1824 > 1026, so the width becomes
        // 1056 px.
        if(dialogWidth > dialogHeight)dialogWidth = (int) (displayMetrics.widthPixels * 0.55);
        if(getWindow() != null)getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        Typeface typeface = AppUtils.getFontTypeFace(activity);
        titleView = findViewById(R.id.tv_title);
        titleView.setTypeface(typeface);

        ImageView imgAdding = findViewById(R.id.advse_img_adding);
        ImageView imgRemoveing = findViewById(R.id.advse_img_removeing);

        timeCheckBox = findViewById(R.id.advse_ch_ch_time_type2);
        hardnessCheckBox = findViewById(R.id.advse_ch_1_hardness_type2);

        ingredient1 = findViewById(R.id.advse_et_ing1);
        ingredient1.setTypeface(typeface);
        // Focus starts in the first ingredient field so typing can begin at once.
        ingredient1.requestFocus();
        ingredient2 = findViewById(R.id.advse_et_ing2);
        ingredient2.setTypeface(typeface);
        ingredient3 = findViewById(R.id.advse_et_ing3);
        ingredient3.setTypeface(typeface);
        ingredient4 = findViewById(R.id.advse_et_ing4);
        ingredient4.setTypeface(typeface);
        ingredient5 = findViewById(R.id.advse_et_ing5);
        ingredient5.setTypeface(typeface);
        ingredient6 = findViewById(R.id.advse_et_ing6);
        ingredient6.setTypeface(typeface);
        ingredient7 = findViewById(R.id.advse_et_ing7);
        ingredient7.setTypeface(typeface);
        ingredient8 = findViewById(R.id.advse_et_ing8);
        ingredient8.setTypeface(typeface);

        imgAdding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increments first, then reveals the field matching the new count, so at 8 a click
                // does nothing. Cases 2 and 3 are reached only after removals have brought the
                // count below 4.
                if (visibleIngredientCount < 8){
                    visibleIngredientCount++ ;
                    switch (visibleIngredientCount){
                        case 2: ingredient2.setVisibility(View.VISIBLE); break;
                        case 3: ingredient3.setVisibility(View.VISIBLE); break;
                        case 4: ingredient4.setVisibility(View.VISIBLE); break;
                        case 5: ingredient5.setVisibility(View.VISIBLE); break;
                        case 6: ingredient6.setVisibility(View.VISIBLE); break;
                        case 7: ingredient7.setVisibility(View.VISIBLE); break;
                        case 8: ingredient8.setVisibility(View.VISIBLE); break;
                    }
                }
            }
        });

        imgRemoveing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides and clears the field matching the current count before decrementing, so
                // the highest shown field goes away. ingredient1 can never be hidden because the
                // count stops at 1. Clearing matters because search reads all eight fields
                // whatever their visibility.
                if (visibleIngredientCount > 1){

                    switch (visibleIngredientCount){
                        case 2: ingredient2.setVisibility(View.GONE); ingredient2.setText(""); break;
                        case 3: ingredient3.setVisibility(View.GONE); ingredient3.setText(""); break;
                        case 4: ingredient4.setVisibility(View.GONE); ingredient4.setText(""); break;
                        case 5: ingredient5.setVisibility(View.GONE); ingredient5.setText(""); break;
                        case 6: ingredient6.setVisibility(View.GONE); ingredient6.setText(""); break;
                        case 7: ingredient7.setVisibility(View.GONE); ingredient7.setText(""); break;
                        case 8: ingredient8.setVisibility(View.GONE); ingredient8.setText(""); break;
                    }

                    visibleIngredientCount--;
                }
            }
        });

        timeEditText = findViewById(R.id.advse_et_1_time_type2);
        timeEditText.setTypeface(typeface);

        TextView timeExp = findViewById(R.id.advse_tv_exp);
        timeExp.setTypeface(typeface);
        TextView ingredient = findViewById(R.id.advse_tv_1_type2);
        ingredient.setTypeface(typeface);
        TextView time = findViewById(R.id.advse_tv_1_time_type2);
        time.setTypeface(typeface);
        TextView time2 = findViewById(R.id.advse_tv_2_time2);
        time2.setTypeface(typeface);
        TextView hardness = findViewById(R.id.advse_tv_1_hardness_type2);
        hardness.setTypeface(typeface);
        TextView search = findViewById(R.id.advse_btn_search_type2);
        search.setTypeface(typeface);

        setupHardnessSpinner();
        // The click only calls search; validation and navigation both happen there.
        findViewById(R.id.advse_btn_search_type2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { search(); }
        });
    }

    /**
     * Returns false when every field is blank after removing spaces, or when the time box is
     * ticked but the time field is exactly empty, showing a toast for each failed rule. Both
     * checks run, so two toasts can appear together. Only the space character is stripped, so a
     * field holding just a tab counts as filled. Non-numeric time text passes here and is handled
     * in search.
     */
    private boolean validateInput() {
        boolean correct = true;
        if (ingredient1.getText().toString().replace(" ", "").equals("")
                && ingredient2.getText().toString().replace(" ", "").equals("")
                && ingredient3.getText().toString().replace(" ", "").equals("")
                && ingredient4.getText().toString().replace(" ", "").equals("")
                && ingredient5.getText().toString().replace(" ", "").equals("")
                && ingredient6.getText().toString().replace(" ", "").equals("")
                && ingredient7.getText().toString().replace(" ", "").equals("")
                && ingredient8.getText().toString().replace(" ", "").equals("")) {
            correct = false;
            Toast.makeText(activity, "لطفا یک ماده اولیه وارد کنید", Toast.LENGTH_LONG).show();
        }
        if (timeCheckBox.isChecked() && timeEditText.getText().toString().equals("")){
            Toast.makeText(activity, "لطفا حداکثر زمان را وارد کنید", Toast.LENGTH_LONG).show();
            correct = false;
        }

        return correct;
    }

    private void search() {
        if (validateInput()) {
            // The raw texts are sent with their spaces, and fields that were never filled or were
            // removed are sent as "".
            String i1 = ingredient1.getText().toString(),
                    i2 = ingredient2.getText().toString(),
                    i3 = ingredient3.getText().toString(),
                    i4 = ingredient4.getText().toString(),
                    i5 = ingredient5.getText().toString(),
                    i6 = ingredient6.getText().toString(),
                    i7 = ingredient7.getText().toString(),
                    i8 = ingredient8.getText().toString();
            // -1 marks a filter the user left off. A ticked time box holding unparsable text such
            // as "12a" also stays -1 after the exception is logged.
            int time = -1, hardness = -1;
            if (timeCheckBox.isChecked()) {
                try {
                    time = Integer.parseInt(timeEditText.getText().toString());
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            }
            if (hardnessCheckBox.isChecked()) {
                hardness = hardnessIndex;
            }
            // type 2 and fromChibpzm are sent alongside i1..i8, time and hardness; the dialog
            // dismisses right after starting the activity.
            Intent intent = new Intent(activity, Ac_Search.class);
            intent.putExtra("type", 2);
            intent.putExtra("fromChibpzm", true);
            intent.putExtra("i1", i1);
            intent.putExtra("i2", i2);
            intent.putExtra("i3", i3);
            intent.putExtra("i4", i4);
            intent.putExtra("i5", i5);
            intent.putExtra("i6", i6);
            intent.putExtra("i7", i7);
            intent.putExtra("i8", i8);
            intent.putExtra("time", time);
            intent.putExtra("hardness", hardness);
            activity.startActivity(intent);
            dismiss();
        }
    }

    /**
     * Mirrors the spinner's selected position, 0, 1 or 2. It starts at 0, but setSelection(1) at
     * the end of setup moves it to 1 once the listener fires.
     */
    private int hardnessIndex = 0;
    private void setupHardnessSpinner(){
        final Spinner hardness = findViewById(R.id.advse_spinner_1_hardness_type2);
        final Typeface typeface = AppUtils.getFontTypeFace(activity);
        final String[] hardnessArray = new String[]{"آسان", "متوسط", "سخت"};
        // Colours the closed spinner by position: 0 green with white text, 1 yellow with black
        // text, and anything else red with white text. Each time a view is built or reused, the
        // adapter rewrites its text from hardnessArray and applies the font.
        ArrayAdapter<String> hardnessArrayAdapter = new ArrayAdapter<String>(activity, R.layout.b_advshard, hardnessArray) {

            @Override
            @NonNull
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (position == 0) {
                    view.setBackgroundResource(R.drawable.box_bk_green);
                    ((TextView) view).setTextColor(0xFFFFFFFF);
                } else if (position == 1) {
                    view.setBackgroundResource(R.drawable.box_bk_yellow);
                    ((TextView) view).setTextColor(0xFF000000);
                } else {
                    view.setBackgroundResource(R.drawable.box_bk_red);
                    ((TextView) view).setTextColor(0xFFFFFFFF);
                }
                ((TextView) view).setText(hardnessArray[position]);

                ((TextView)view).setTypeface(typeface);
                return view;
            }

            @Override
            public View getDropDownView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View view = super.getDropDownView(position, convertView, parent);
                ((TextView)view).setTypeface(typeface);
                return view;
            }
        };
        hardnessArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hardness.setAdapter(hardnessArrayAdapter);
        hardness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                hardnessIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Defaults the choice to position 1, the middle of the three labels.
        hardness.setSelection(1);
    }
}
