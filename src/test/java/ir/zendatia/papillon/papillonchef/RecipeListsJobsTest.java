/*
 * Drives two recipe-list screens under Robolectric and checks which rows they show. Both tests end
 * in shownRecipes, which polls with Wait.until until the recycler view in the given activity has
 * items and laid-out rows, then reads each row's name text. The first test starts Ac_AllTypeList
 * from an intent carrying the list address, title and type extras, then follows a row click to the
 * activity it starts. The second types a term into the search page reached through the bottom
 * navigation.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recipe lists from the server: a typed list (Ac_AllTypeList + Frag_Recipes) and the search page (Frag_Search). */
@RunWith(RobolectricTestRunner.class)
public class RecipeListsJobsTest {

    /** The recipe names the list shows, once it shows some. */
    private static List<String> shownRecipes(Activity activity) throws Exception {
        // Both getItemCount and getChildCount are checked, since the adapter can hold items before
        // layout has created any row views, and the loop below reads only created rows.
        Wait.until(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerview_frag_recipes);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                    && list.getChildCount() > 0;
        });
        // The view is looked up again because the lambda's local is not visible here.
        RecyclerView list = activity.findViewById(R.id.recyclerview_frag_recipes);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_recipe_name);
            // Rows without a name view are skipped, so the result can be shorter than
            // getChildCount.
            if (name != null)
                names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void typedListShowsRecipesAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_AllTypeList.class);
        // The address is passed with its @offset token as it stands; the test does not replace it.
        intent.putExtra("url", "https://api.cookbook.example/v1/recipe/list?offset=@offset");
        intent.putExtra("title", "دستورهای تازه");
        intent.putExtra("type", "202");
        Ac_AllTypeList screen = Robolectric.buildActivity(Ac_AllTypeList.class, intent).setup().get();
        assertEquals("دستورهای تازه", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        List<String> names = shownRecipes(screen);
        assertTrue(names.toString(), names.contains("املت گوجه"));

        RecyclerView list = screen.findViewById(R.id.recyclerview_frag_recipes);
        // Clicking the first laid-out row must start Ac_Recipe. The hid extra only has to begin
        // with r100, so any such id in first position passes.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Ac_Recipe.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("hid").startsWith("r100"));
    }

    @Test
    public void searchPageFindsRecipes() throws Exception {
        MP main = HomeJobsTest.openMain();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        Wait.until(() -> main.findViewById(R.id.search_et_term) != null);
        ((EditText) main.findViewById(R.id.search_et_term)).setText("املت");
        main.findViewById(R.id.rel_search).performClick();
        // The results are taken as ready once the tab layout exists with exactly four tabs; only
        // then are the list rows read.
        Wait.until(() -> main.findViewById(R.id.tabs) != null
                && ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabs)).getTabCount() == 4);

        List<String> names = shownRecipes(main);
        // Comparing the whole list string asserts that exactly one row is shown, not just that the
        // match is present.
        assertEquals("[املت گوجه]", names.toString());
    }
}
