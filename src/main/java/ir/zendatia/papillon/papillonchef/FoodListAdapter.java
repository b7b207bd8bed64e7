/*
 * Adapts a list of recipe maps, read by their name, img_url and hid keys, to grid cells. It reuses
 * recycled views and loads each picture through Picasso, showing defpic while loading or on error.
 * The adapter keeps the caller's list itself rather than a copy, so the owner can reorder or
 * extend that list and then call notifyDataSetChanged.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The grid of an old food list: picture and name of each recipe; a tap opens the old recipe page
 * (Ac_Food, by name) for result 102, so the list can redraw what the page changed.
 */
public class FoodListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList items;
    private final Typeface typeface;

    public FoodListAdapter(Activity activity, ArrayList items, Typeface typeface) {
        this.activity = activity;
        this.items = items;
        this.typeface = typeface;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given; a reused view is fully rebound below,
        // including its click listener, so it never opens the recipe of an earlier position.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.b_foodlist_item, parent, false);
        // Declared final so the click listener below can capture the map of this position.
        final HashMap food = (HashMap) items.get(position);
        TextView name = convertView.findViewById(R.id.tv_foodlist_name);
        name.setText((String) food.get("name"));
        name.setTypeface(typeface);
        Picasso.with(activity.getApplicationContext()).load((String) food.get("img_url"))
                .placeholder(R.drawable.defpic).error(R.drawable.defpic)
                .into((ImageView) convertView.findViewById(R.id.img_foodlist));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is named as the package name plus ".Ac_Food", so the page is resolved
                // by name at run time rather than by a class reference.
                Intent intent = new Intent().setClassName(activity, activity.getPackageName() + ".Ac_Food");
                intent.putExtra("id", (String) food.get("hid"));
                intent.putExtra("fromFoodList", true);
                // Started for result with RequestCode_FOODFAVED_AndMenuUpdate, so the hosting
                // activity's onActivityResult receives this page's result when it closes.
                activity.startActivityForResult(intent, Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate);
            }
        });
        return convertView;
    }
}
