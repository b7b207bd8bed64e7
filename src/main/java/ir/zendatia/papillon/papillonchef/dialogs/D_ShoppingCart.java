/*
 * Dialog that adds a shopping-list item or edits an existing one for an Ac_Cart screen, keeping
 * LocalDatabase and the activity's in-memory ingredients list in step. The constructor chooses the
 * mode. Without a position it is "add". With a position it copies name, num, unit and key_id from
 * ingredients at that index and becomes "update". onCreate sizes the window and fills the fields
 * in update mode. The confirm button then writes the item to the database, mirrors the change in
 * activity.ingredients and asks the activity to refresh.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.LocalDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Cart;
import ir.zendatia.papillon.papillonchef.R;

import java.util.HashMap;

public class D_ShoppingCart extends android.app.Dialog{

    private Ac_Cart activity;
    private int position;
    /**
     * Either "add" or "update"; both onCreate and the confirm handler branch on this value.
     */
    private String mode;
    private String unit,num,name,keyId;
    Typeface font;

    public D_ShoppingCart(Ac_Cart activity){
        super(activity);
        this.activity=activity;
        this.mode="add";
    }

    public D_ShoppingCart(Ac_Cart activity,int position){
        super(activity);
        this.activity=activity;
        name=((activity).ingredients.get(position)).get("name");
        num=((activity).ingredients.get(position)).get("num");
        unit=((activity).ingredients.get(position)).get("unit");
        // keyId is assigned only in this constructor, so in add mode the saved map carries a null
        // key_id.
        keyId=((activity).ingredients.get(position)).get("key_id");
        this.position=position;
        this.mode="update";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_addcart_cstm);

        ///////////////////////////// tanzimat arz and toul
        DisplayMetrics display=activity.getResources().getDisplayMetrics();
        // Width starts at 95% of the screen width. When that exceeds 95% of the height (landscape)
        // it drops to 55%: 1920x1080 gives 1824 > 1026, so the width becomes 1056. The height
        // always wraps the content.
        int width=(int)(display.widthPixels*0.95);
        int height=(int)(display.heightPixels*0.95);
        if(width>height) width=(int)(display.widthPixels*0.55);
        if(getWindow()!=null) getWindow().setLayout(width,ViewGroup.LayoutParams.WRAP_CONTENT);
        //////////////////////////// barname tanzimat
        font=AppUtils.getFontTypeFace(activity);
        TextView title=findViewById(R.id.tv_title);
        title.setTypeface(font);
        final TextView add_shp=findViewById(R.id.tv_shoppingcart_add);
        add_shp.setTypeface(font);
        TextView canc_shp=findViewById(R.id.tv_shoppingcart_cancel);
        canc_shp.setTypeface(font);
        canc_shp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final EditText addToShp_et_name=findViewById(R.id.addToShp_et_name);
        final EditText addToShp_et_num=findViewById(R.id.addToShp_et_num);
        final EditText addToShp_et_unit=findViewById(R.id.addToShp_et_unit);
        addToShp_et_name.setTypeface(font);
        addToShp_et_num.setTypeface(font);
        addToShp_et_unit.setTypeface(font);
        if(mode.equals("update")){
            addToShp_et_name.setText(name);
            addToShp_et_num.setText(num);
            addToShp_et_unit.setText(unit);
            title.setText("ویرایش");
            add_shp.setText("ویرایش کن");
        }
        add_shp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh map is built on every press, so the entry placed in the list is separate
                // from any map the dialog was opened with.
                HashMap<String,String> info=new HashMap<>();
                info.put("key_id",keyId);
                info.put("name",addToShp_et_name.getText().toString());
                info.put("num",addToShp_et_num.getText().toString());
                info.put("unit",addToShp_et_unit.getText().toString());

                LocalDatabase db=new LocalDatabase(activity);
                if(mode.equals("update")){
                    // The database is written before the in-memory list, and the list slot at
                    // position is replaced by the new map rather than edited in place.
                    db.updateShoppingItem(info);
                    (activity).ingredients.set(position,info);
                    Toast.makeText(activity,"ویرایش شد",Toast.LENGTH_LONG).show();
                }
                else{
                    db.addShoppingItem(info);
                    (activity).ingredients.add(info);
                    Toast.makeText(activity,"به لیست خرید اضافه شد",Toast.LENGTH_LONG).show();
                }
                // The database is closed in both branches before dismissing. notifyDataSetChange
                // runs last, so the adapter reads the already-updated ingredients list.
                db.close();
                dismiss();
                (activity).notifyDataSetChange();
            }
        });
    }

}
