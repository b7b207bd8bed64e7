/*
 * Drives the ingredient-based recipe search. Each test commits a UI preference flag and opens
 * Ac_ChiBepazam. It signs in through SignIn.as, adds two ingredients with pick, and taps find,
 * then reads the ids from the activity's recipes field. The first test also checks that back
 * returns to the ingredient header without finishing the screen. The second taps find on both
 * sides of a back press and checks the final list shows each match once.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.PrefsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "What can I cook" (Ac_ChiBepazam): pick ingredients from the server's suggestions, find recipes. */
@RunWith(RobolectricTestRunner.class)
public class ChiBepazamJobsTest {

    /**
     * Types a prefix, waits until the suggestion list has an item and position 0 is bound, then
     * clicks it. The first suggestion is always the one taken, so the prefix must put the wanted
     * ingredient first.
     */
    private static void pick(Ac_ChiBepazam screen, String typed) throws Exception {
        RecyclerView picker = screen.findViewById(R.id.chibepazam_rv_ingredients_picker);
        ((EditText) screen.findViewById(R.id.chibepazam_et_ingredient_search)).setText(typed);
        Wait.until(() -> picker.getAdapter().getItemCount() > 0
                && picker.findViewHolderForAdapterPosition(0) != null);
        picker.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void findRecipesForChosenIngredients() throws Exception {
        // commit() writes synchronously, so the flag is stored before setup lets the activity read
        // its preferences.
        PrefsProvider.getSharedPreferences_UI_Properties(RuntimeEnvironment.getApplication()).edit().putBoolean("s_cpsfud", true).commit();
        Ac_ChiBepazam screen = Robolectric.buildActivity(Ac_ChiBepazam.class,
                new Intent(RuntimeEnvironment.getApplication(), Ac_ChiBepazam.class)).setup().get();
        SignIn.as(screen, "9121111111", "sara1234");

        pick(screen, "پیا");
        pick(screen, "گوج");
        RecyclerView chosen = screen.findViewById(R.id.chibepazam_rv_ingredients);
        // Two picks must give two chosen ingredients.
        assertEquals(2, chosen.getAdapter().getItemCount());

        screen.findViewById(R.id.chibepazam_tv_find).performClick();
        RecyclerView recipes = screen.findViewById(R.id.chibepazam_rv_recipes);
        Wait.until(() -> recipes.getAdapter().getItemCount() > 0);
        // The ingredient header is hidden while results are shown.
        assertEquals(View.GONE, screen.findViewById(R.id.chibepazam_header).getVisibility());
        // r1001, r1002 and r1004 hold onion or tomato
        java.util.Set<String> found = new java.util.TreeSet<>();
        // The activity's own recipes list is read; its a field holds the recipe id compared below.
        for (ir.tapsell.plus.RecipeListItem r : screen.recipes)
            found.add(r.a);
        assertEquals("[r1001, r1002, r1004]", found.toString());

        // back returns to editing the ingredients
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chibepazam_header).getVisibility());
        // Back with results showing only restores the header and must not finish the activity.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void backDuringTheSearchThenSearchAgain() throws Exception {
        PrefsProvider.getSharedPreferences_UI_Properties(RuntimeEnvironment.getApplication()).edit().putBoolean("s_cpsfud", true).commit();
        Ac_ChiBepazam screen = Robolectric.buildActivity(Ac_ChiBepazam.class,
                new Intent(RuntimeEnvironment.getApplication(), Ac_ChiBepazam.class)).setup().get();
        SignIn.as(screen, "9121111111", "sara1234");
        pick(screen, "پیا");
        pick(screen, "گوج");

        // back while the first search still loads, then the same search again
        screen.findViewById(R.id.chibepazam_tv_find).performClick();
        // Back comes while the first search is still pending, before the second find.
        screen.onBackPressed();
        screen.findViewById(R.id.chibepazam_tv_find).performClick();
        RecyclerView recipes = screen.findViewById(R.id.chibepazam_rv_recipes);
        Wait.until(() -> recipes.getAdapter().getItemCount() > 0);
        // both requests have had time to answer
        Thread.sleep(1000);
        Wait.until(() -> true);
        java.util.List<String> found = new java.util.ArrayList<>();
        for (ir.tapsell.plus.RecipeListItem r : screen.recipes)
            found.add(r.a);
        // A List rather than a Set keeps duplicates, so entries added by both answers would fail
        // the comparison; sorting removes dependence on order.
        java.util.Collections.sort(found);
        assertEquals("[r1001, r1002, r1004]", found.toString());
    }
}
