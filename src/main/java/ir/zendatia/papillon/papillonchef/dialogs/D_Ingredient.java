/*
 * Collects an ingredient's name, unit and amount, either prefilled from an existing entry for
 * editing or empty for adding. Whether the ingredient list is non-null decides the mode twice:
 * once when filling the fields and titles in onCreate, and again when the confirm button picks
 * editIngredient or addIngredient on the owning activity. Confirm first runs the three fields
 * through a validation chain that toasts at most once, and the dialog closes only when that chain
 * passes. The negative button closes the dialog without touching the activity.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Recipe_Send;
import ir.zendatia.papillon.papillonchef.R;

import java.util.ArrayList;
import java.util.HashMap;

public class D_Ingredient extends Dialog {

    Typeface typeface;
    /**
     * The list comes from the caller and is only read here, at index position, through the keys
     * ingredient_name, unit_name and unit_num. Being non-null is what puts the dialog into edit
     * mode.
     */
    private ArrayList<HashMap<String, String>> ingredients;
    /**
     * Meaningful only together with the list. It must be a valid index into it, and it is handed
     * back to editIngredient so the activity knows which entry the new values belong to.
     */
    private int position;
    private Ac_Recipe_Send recipeSend;

    // constructor

    @SuppressWarnings("UnusedDeclaration")
    public D_Ingredient(Ac_Recipe_Send ac) {
        // This constructor leaves the list null, so a dialog built this way always works in add
        // mode.
        super(ac);
        recipeSend = ac;
    }

    public D_Ingredient(Ac_Recipe_Send ac, ArrayList<HashMap<String, String>> ingredients2, int position2) {
        super(ac);
        recipeSend = ac;
        ingredients = ingredients2;
        position = position2;
    }

    // on create

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.d_ingredient);

        //get the dimension and set the width
        DisplayMetrics dm = recipeSend.getResources().getDisplayMetrics();
        // Same sizing rule as the other dialogs: 1080x1920 gives 972 px wide, and a landscape
        // 1920x1080 screen falls back to 55% of its width, 1056 px.
        int screenwidth = (int) ((int) dm.widthPixels * 0.9);
        int screenheight2 = (int) ((int) dm.heightPixels * 0.9);
        if (screenwidth > screenheight2) screenwidth = (int) (dm.widthPixels * .55);
        if (getWindow() != null)
            getWindow().setLayout(screenwidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        typeface = AppUtils.getFontTypeFace(recipeSend);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(typeface);
        TextView tvPositive = findViewById(R.id.tv_positive);
        tvPositive.setTypeface(typeface);
        TextView tvNegetive = findViewById(R.id.tv_negetive);
        tvNegetive.setTypeface(typeface);

        tvNegetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final EditText etIngredientName = findViewById(R.id.et_ingredient_name);
        final EditText etIngredientUnit = findViewById(R.id.et_ingredient_unit);
        final EditText etIngredientUnitNum = findViewById(R.id.et_ingredient_unit_num);
        etIngredientName.setTypeface(typeface);
        etIngredientUnit.setTypeface(typeface);
        etIngredientUnitNum.setTypeface(typeface);

        // Edit mode copies the stored values into the fields and switches both the button text and
        // the title to their edit wording.
        if (ingredients != null) { // edit ingredient
            etIngredientName.setText(ingredients.get(position).get("ingredient_name"));
            etIngredientUnit.setText(ingredients.get(position).get("unit_name"));
            etIngredientUnitNum.setText(ingredients.get(position).get("unit_num"));

            tvPositive.setText("ویرایش کن");
            tvTitle.setText("ویرایش ماده اولیه");
        } else {
            tvPositive.setText("اضافه کن");
            tvTitle.setText("اضافه کردن ماده اولیه");
        }

        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ingredientName = etIngredientName.getText().toString();
                String ingredientUnit = etIngredientUnit.getText().toString();
                String ingredientUnitNum = etIngredientUnitNum.getText().toString();

                // When validation fails, the dialog stays open with the typed values, and the
                // toast from checkNotEmpty tells the user which field is missing.
                if (validateIngredient(ingredientName, ingredientUnit, ingredientUnitNum)) {

                    if (ingredients != null) { // edit ingredient
                        recipeSend.editIngredient(ingredientName, ingredientUnit, ingredientUnitNum, position);
                    } else {
                        recipeSend.addIngredient(ingredientName, ingredientUnit, ingredientUnitNum);
                    }

                    dismiss();
                }
            }
        });

    }

    /**
     * The fields are checked in the order name, unit, amount, and the chain stops at the first
     * empty one, so only one toast is shown per tap. The amount is only checked for being
     * non-empty, never for being numeric.
     */
    private boolean validateIngredient(String ingredientName, String ingredientUnit, String ingredientUnitNum) {

        if (checkNotEmpty(ingredientName, "عنوان ماده اولیه")) {
            if (checkNotEmpty(ingredientUnit, "واحد")) {
                return checkNotEmpty(ingredientUnitNum, "مقدار");
            }
        }
        return false;
    }

    private boolean checkNotEmpty(String field, String name) {
        // Only plain spaces are stripped before the length test: "   " becomes "" and fails with a
        // toast, but a lone tab has length 1 and passes.
        if (field.replace(" ", "").length() == 0) {
            Toast.makeText(recipeSend, "لطفا " + name + " را وارد کنید", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

}
