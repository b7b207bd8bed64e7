/*
 * A dialog for adding or editing one shopping-cart item in Ac_Cart. The one-argument constructor
 * selects "add" mode; the two-argument constructor copies the item at an index and selects
 * "update" mode. The accept button builds an item map, writes it to LocalDatabase, mirrors it into
 * cart.ingredients, then calls notifyDataSetChange. name, num, unit, keyId and index are set only
 * in update mode.
 */
package ir.tapsell.plus;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Cart;
import ir.zendatia.papillon.papillonchef.R;

import java.util.HashMap;

public class IngredientDialog extends Dialog {
    private Ac_Cart cart;
    private String name;
    private String num;
    private String unit;
    private String keyId;
    private String mode;
    private int index;

    public IngredientDialog(Ac_Cart ac_cart) {
        super(ac_cart);
        this.cart = ac_cart;
        this.mode = "add";
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView((int) R.layout.d_addcart_cstm);
        int width = this.cart.getResources().getDisplayMetrics().widthPixels;
        int height = this.cart.getResources().getDisplayMetrics().heightPixels;
        // The width is 95% of the screen width, unless that is more than 95% of the height, in
        // which case 55% is used. For 1080x1920, 1026 is less than 1824, so 1026 is kept.
        int dft_width = (int) (((double) width) * 0.95d);
        if (dft_width > ((int) (((double) height) * 0.95d))) {
            dft_width = (int) (((double) width) * 0.55d);
        }
        if (getWindow() != null) {
            getWindow().setLayout(dft_width, -2);
        }
        final TextView _title = findViewById(R.id.tv_title);
        final TextView _acceptButton = findViewById(R.id.tv_shoppingcart_add);
        ((TextView) findViewById(R.id.tv_shoppingcart_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IngredientDialog.this.dismiss();
            }
        });
        final EditText _name = findViewById(R.id.addToShp_et_name);
        final EditText _num = findViewById(R.id.addToShp_et_num);
        final EditText _unit = findViewById(R.id.addToShp_et_unit);
        // Prefilling happens here because the EditTexts exist only after setContentView. The mode
        // is fixed by the constructor that was used.
        if (this.mode.equals("update")) {
            _name.setText(this.name);
            _num.setText(this.num);
            _unit.setText(this.unit);
            _title.setText("ویرایش");
            _acceptButton.setText("ویرایش کن");
        }
        _acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new map is built on every tap. In add mode keyId was never set, so key_id is
                // stored as null.
                HashMap<String, String> item = new HashMap<>();
                item.put("key_id", IngredientDialog.this.keyId);
                item.put("name", _name.getText().toString());
                item.put("num", _num.getText().toString());
                item.put("unit", _unit.getText().toString());
                LocalDatabase db = new LocalDatabase(IngredientDialog.this.cart);
                // Update replaces the list entry at the index captured in the constructor. Add
                // appends, so the in-memory list follows the database write.
                if (IngredientDialog.this.mode.equals("update")) {
                    db.updateShoppingItem(item);
                    IngredientDialog.this.cart.ingredients.set(IngredientDialog.this.index, item);
                    Toast.makeText(IngredientDialog.this.cart, "ویرایش شد", 1).show();
                } else {
                    db.addShoppingItem(item);
                    IngredientDialog.this.cart.ingredients.add(item);
                    Toast.makeText(IngredientDialog.this.cart, "به لیست خرید اضافه شد", 1).show();
                }
                // The database is closed before the dialog is dismissed and the cart is refreshed.
                db.close();
                IngredientDialog.this.dismiss();
                IngredientDialog.this.cart.notifyDataSetChange();
            }
        });
    }

    public IngredientDialog(Ac_Cart ac_cart, int idx) {
        super(ac_cart);
        this.cart = ac_cart;
        // Copies the current values so that onCreate can prefill the fields. key_id identifies the
        // row that updateShoppingItem changes.
        this.name = ac_cart.ingredients.get(idx).get("name");
        this.num = ac_cart.ingredients.get(idx).get("num");
        this.unit = ac_cart.ingredients.get(idx).get("unit");
        this.keyId = ac_cart.ingredients.get(idx).get("key_id");
        this.index = idx;
        this.mode = "update";
    }
}
