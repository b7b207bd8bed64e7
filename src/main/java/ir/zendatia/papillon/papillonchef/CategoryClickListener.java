package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import ir.tapsell.plus.Ar;

/**
 * Opens a category of the category page: its subcategories when it has some, otherwise the list
 * of its foods.
 */
public class CategoryClickListener implements View.OnClickListener {

    private final Ac_CatPage activity;
    private final int index;

    public CategoryClickListener(Ac_CatPage activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        HashMap category = (HashMap) activity.categories.get(index);
        String id = (String) category.get("id");
        Ar db = new Ar(activity.getApplicationContext());
        boolean hasChildren = !db.u(id).isEmpty();
        db.close();
        Intent intent = new Intent(activity, hasChildren ? Ac_CatPage.class : Ac_FoodList.class);
        intent.putExtra("cpid", id);
        intent.putExtra("cpname", (String) category.get("name"));
        activity.startActivity(intent);
    }
}
