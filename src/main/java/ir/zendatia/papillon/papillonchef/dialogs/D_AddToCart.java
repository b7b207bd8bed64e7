/*
 * Shows a recipe's ingredients as a checklist in a dialog and copies the checked ones into
 * LocalDatabase as shopping items. Four lists run in parallel by position: ingredients, the labels
 * and numbers built by buildUnitLabels, and checked, which starts all true. The adapter reads
 * these lists, its checkbox listeners write back into checked, and the add button reads checked
 * when pressed. An ingredient whose unit_name is "0" is shown as a bold, centred group title with
 * no checkbox and is never added. The other two buttons either open Ac_Cart or just dismiss the
 * dialog.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.LocalDatabase;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Cart;
import ir.zendatia.papillon.papillonchef.Ac_Recipe;
import ir.zendatia.papillon.papillonchef.R;

import java.util.ArrayList;
import java.util.HashMap;

public class D_AddToCart extends Dialog {

    public Activity activity;
    private ArrayList<HashMap<String, String>> ingredients;
    private Typeface typeface;
    private ArrayList<String> unitLabels, unitNums;
    /**
     * checked holds one flag per ingredient at the same index. It is filled in onCreate after the
     * button listeners are attached but before the adapter is set.
     */
    private ArrayList<Boolean> checked;

    /**
     * Each ingredient map must hold ingredient_name, ingredient_comment, unit_name and unit_num.
     * unit_name must be non-null, because equals is called on it.
     */
    public D_AddToCart(Activity a, ArrayList<HashMap<String, String>> ingredients) {
        super(a);
        activity = a;
        this.ingredients = ingredients;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_addtoshopping);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The width is 90% of the screen width, unless that exceeds 90% of the height, as in
        // landscape; then 55% of the width is used. On a 1920x1080 screen, 1728 > 972, so the
        // dialog is 1056 px wide. The height wraps its content.
        int dialogWidth = (int) (displayMetrics.widthPixels * .9);
        int dialogHeight = (int) (displayMetrics.heightPixels * .9);
        if (dialogWidth > dialogHeight)
            dialogWidth = (int) (displayMetrics.widthPixels * .55);
        if (getWindow() != null)
            getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeface = AppUtils.getFontTypeFace(activity);
        checked = new ArrayList<>();
        TextView tv = findViewById(R.id.tv_title);
        tv.setTypeface(typeface);
        tv = findViewById(R.id.tv_shoppingcart_add);
        tv.setTypeface(typeface);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                HashMap<String, String> item;
                // Collects only checked rows that have a real unit. Each becomes a map with name
                // (ingredient name and comment joined by a space), num (the display number from
                // buildUnitLabels) and unit.
                for (int i = 0; i<ingredients.size(); i++) {
                    if (checked.get(i) && !ingredients.get(i).get("unit_name").equals("0")) {
                        item = new HashMap<>();
                        item.put("name", ingredients.get(i).get("ingredient_name") + " " + ingredients.get(i).get("ingredient_comment"));
                        item.put("num", unitNums.get(i));
                        item.put("unit", ingredients.get(i).get("unit_name"));
                        list.add(item);
                    }
                }

                // The dialog closes only when something was added. With nothing selected it stays
                // open and a toast reports it.
                if (list.size() != 0) {
                    LocalDatabase db = new LocalDatabase(activity);
                    db.addShoppingItems(list);
                    db.close();
                    dismiss();
                    Toast.makeText(activity, "به لیست خرید اضافه شد", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(activity, "هیچ کدام انتخاب نشده است", Toast.LENGTH_LONG).show();
            }
        });
        tv = findViewById(R.id.tv_shoppingcart_seeshoplist);
        tv.setTypeface(typeface);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Ac_Cart.class);
                activity.startActivity(intent);
                dismiss();
            }
        });
        tv = findViewById(R.id.tv_shoppingcart_cancel);
        tv.setTypeface(typeface);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The labels must exist before the adapter is set, because getView reads unitLabels by
        // position.
        buildUnitLabels();
        for (int i = 0; i<ingredients.size(); i++) {
            checked.add(true);
        }
        ListView listView = findViewById(R.id.listview_shoppingcart);
        listView.setAdapter(new IngredientAdapter());
    }

    /**
     * Fills unitNums and unitLabels with one entry per ingredient, in the same order. num comes
     * from Ac_Recipe.unitNum_ToDisplayableNum and is used both in the label and as the saved
     * amount. A label is num, a space and the unit, or empty for a group title (unit "0").
     */
    private void buildUnitLabels() {
        unitLabels = new ArrayList<>();
        unitNums = new ArrayList<>();
        for (int i=0;i<ingredients.size();i++) {
            String num = Ac_Recipe.unitNum_ToDisplayableNum(ingredients.get(i).get("unit_num"));
            unitNums.add(num);
            String unit = ingredients.get(i).get("unit_name");
            if (!unit.equals("0")) {
                unitLabels.add(num + " " + unit);
            } else
                unitLabels.add("");

        }

    }

    private class IngredientAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        IngredientAdapter() {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return ingredients.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses row views through ViewHolder. A recycled view keeps its previous look and
         * listeners, so both branches reset typeface, gravity, padding, checkbox visibility and
         * the row click listener for the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.b_ingredients_chk, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.ingredientName = convertView.findViewById(R.id.tv_ingredient_name);
                viewHolder.amount = convertView.findViewById(R.id.tv_ingredient_amount);
                viewHolder.checkBox = convertView.findViewById(R.id.checkBox1);
                viewHolder.row = convertView.findViewById(R.id.ll_ingredient_item);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.ingredientName.setText(ingredients.get(position).get("ingredient_name") + " " + ingredients.get(position).get("ingredient_comment"));
            viewHolder.amount.setText(unitLabels.get(position));
            viewHolder.amount.setTypeface(typeface);
            // detach the recycled row's listener so it does not overwrite another position's state
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(checked.get(position));
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is captured as final, so each listener updates only its own row's
                    // entry in checked.
                    checked.set(position, isChecked);

                }
            });
            final ViewHolder finalHolder = viewHolder;

            if (!ingredients.get(position).get("unit_name").equals("0")) {
                // normal item

                finalHolder.ingredientName.setTypeface(typeface, Typeface.NORMAL);
                finalHolder.ingredientName.setGravity(Gravity.RIGHT);
                finalHolder.ingredientName.setPadding(0, 0, 0, 0);
                finalHolder.checkBox.setVisibility(View.VISIBLE);

                // A tap anywhere on the row toggles the checkbox, which fires the checkbox
                // listener and so updates checked.
                finalHolder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalHolder.checkBox.setChecked(!finalHolder.checkBox.isChecked());
                    }
                });

            } else {
                // group title

                finalHolder.ingredientName.setTypeface(typeface, Typeface.BOLD);
                finalHolder.ingredientName.setGravity(Gravity.CENTER);
                finalHolder.ingredientName.setPadding(0, 15, 5, 0);
                finalHolder.checkBox.setVisibility(View.GONE);
                // Cleared so a recycled title row does not keep the toggle handler of a normal
                // row.
                finalHolder.row.setOnClickListener(null);

            }

            return convertView;
        }

        class ViewHolder {
            TextView ingredientName;
            TextView amount;
            public CheckBox checkBox;
            View row;
        }
    }
}
