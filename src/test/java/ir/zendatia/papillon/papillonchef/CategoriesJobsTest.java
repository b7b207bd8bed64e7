/*
 * Checks the category screen against data synced at first launch. AppStartTest.start launches the
 * app, and the database is polled until the categories and a known recipe are present. The
 * categories screen is opened from the side menu and the main-dish card is picked by its title.
 * The resulting intent is followed into Ac_RecipeList_SavedOnes, whose visible recipe names are
 * compared.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.LocalDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The category list (Ac_Categories with CategoryAdapter) and a category's recipes, synced off the server at the first start. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesJobsTest {

    @Test
    public void categoriesOpenTheirRecipes() throws Exception {
        // the first start's config fetch syncs the categories and recipes into the database
        MP mp = AppStartTest.start();
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        // The sync counts as done when root "0" has four subcategories and db.t0("r1004") is true;
        // both parts are required.
        Wait.until("the first start syncs", () -> db.getSubCategories("0").size() == 4 && db.t0("r1004"));
        // The test's handle is closed before the screens open their own.
        db.close();

        mp.findViewById(R.id.menu_cats_rel).performClick();
        Intent intent = shadowOf(mp).getNextStartedActivity();
        Ac_Categories screen = Robolectric.buildActivity(Ac_Categories.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_categories);
        // The adapter can be attached after setup, so it is null-checked before children are
        // counted.
        Wait.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());

        // If no visible card carries the title, main stays -1 and the test fails at the click
        // below.
        int main = -1;
        for (int i = 0; i < list.getChildCount(); i++)
            if ("غذای اصلی".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_cats_title)).getText().toString()))
                main = i;
        list.getChildAt(main).findViewById(R.id.card_view).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Ac_RecipeList_SavedOnes.class.getName(), open.getComponent().getClassName());

        // the main dishes: r1001 and r1002
        Ac_RecipeList_SavedOnes recipes = Robolectric.buildActivity(Ac_RecipeList_SavedOnes.class, open).setup().get();
        RecyclerView recipeList = recipes.findViewById(R.id.recyclerview_recipes_list);
        Wait.until(() -> recipeList.getAdapter() != null && recipeList.getChildCount() > 0);
        // A TreeSet sorts the names and drops duplicates, so the expected string does not depend
        // on row order; rows without a name view are skipped by the null check.
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < recipeList.getChildCount(); i++) {
            TextView name = recipeList.getChildAt(i).findViewById(R.id.tv_recipe_name);
            if (name != null)
                names.add(name.getText().toString());
        }
        assertEquals("[املت گوجه, زرشک پلو با مرغ]", names.toString());
    }
}
