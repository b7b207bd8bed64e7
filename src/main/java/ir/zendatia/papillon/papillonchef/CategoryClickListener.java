/*
 * Opens a category chosen by position. At click time it reads the category's map from the host
 * screen's list, asks the local database whether the category has subcategories, and starts either
 * the category page or the food list. The list reference is taken when the listener is built, so
 * it does not see a later reassignment of the screen's list.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import ir.tapsell.plus.LocalDatabase;

/**
 * Opens a category of the category page or of the old home page: its subcategories when it has
 * some, otherwise the list of its foods.
 */
public class CategoryClickListener implements View.OnClickListener {

    private final Activity activity;
    private final ArrayList categories;
    private final int index;

    public CategoryClickListener(Ac_CatPage activity, int index) {
        this.activity = activity;
        this.categories = activity.categories;
        this.index = index;
    }

    public CategoryClickListener(Ac_Page1 activity, int index) {
        this.activity = activity;
        this.categories = activity.categories;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // The index must lie within the captured list. Each entry is a map holding "id" and "name"
        // strings.
        HashMap category = (HashMap) categories.get(index);
        String id = (String) category.get("id");
        // The database is opened for this one query and closed before the next screen starts.
        LocalDatabase db = new LocalDatabase(activity.getApplicationContext());
        boolean hasChildren = !db.getSubCategories(id).isEmpty();
        db.close();
        Intent intent = new Intent(activity, hasChildren ? Ac_CatPage.class : Ac_FoodList.class);
        // The same two extras are sent whichever screen is opened.
        intent.putExtra("cpid", id);
        intent.putExtra("cpname", (String) category.get("name"));
        activity.startActivity(intent);
    }
}
