/*
 * Each test opens the main screen, opens the offline search dialog from the side menu, fills it in
 * and presses search, then reads the Ac_Search intent the main screen started. The intent's type
 * extra separates a text search (1) from an ingredient search (2), with booleans naming the fields
 * searched and time holding the limit or -1. The last test also runs Ac_Search against recipes
 * saved to the local database.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The side menu's offline search dialog (AdvancedSearchDialog) opens Ac_Search with its filters. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSearchJobsTest {

    private static Dialog openFromMenu(MP main) {
        main.findViewById(R.id.menu_rel_offline_search).performClick();
        // Idling the main looper runs any work posted by the click before the latest dialog is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void searchByText() throws InterruptedException {
        MP main = HomeJobsTest.openMain();
        Dialog dialog = openFromMenu(main);
        ((EditText) dialog.findViewById(R.id.advse_et_search)).setText("قورمه");
        // Clicking the row around the title checkbox is expected to tick it.
        dialog.findViewById(R.id.advse_ll_ch_title).performClick();
        dialog.findViewById(R.id.advse_btn_search).performClick();

        assertFalse(dialog.isShowing());
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Ac_Search.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("type", 0));
        assertEquals("قورمه", search.getStringExtra("searchTerm"));
        assertTrue(search.getBooleanExtra("title", false));
        // The defaults differ from the expected values, so a missing extra fails these checks:
        // steps must be present and false, and time present as -1 when no time limit was set.
        assertFalse(search.getBooleanExtra("steps", true));
        assertEquals(-1, search.getIntExtra("time", 0));
    }

    @Test
    public void aMaximumTimeTooLargeForAnIntSearchesWithoutATimeLimit() throws InterruptedException {
        MP main = HomeJobsTest.openMain();
        Dialog dialog = openFromMenu(main);
        ((EditText) dialog.findViewById(R.id.advse_et_search)).setText("قورمه");
        dialog.findViewById(R.id.advse_ll_ch_title).performClick();
        ((CheckBox) dialog.findViewById(R.id.advse_ch_ch_time)).performClick();
        ((EditText) dialog.findViewById(R.id.advse_et_1_time)).setText("99999999999");
        dialog.findViewById(R.id.advse_btn_search).performClick();

        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(1, search.getIntExtra("type", 0));
        assertEquals(-1, search.getIntExtra("time", 0));
    }

    @Test
    public void searchByIngredients() throws InterruptedException {
        MP main = HomeJobsTest.openMain();
        Dialog dialog = openFromMenu(main);
        dialog.findViewById(R.id.advse_tv_type2).performClick();
        ((EditText) dialog.findViewById(R.id.advse_et_ing1)).setText("سیب زمینی");
        ((EditText) dialog.findViewById(R.id.advse_et_ing2)).setText("پیاز");
        // The add button reveals a third ingredient field.
        dialog.findViewById(R.id.advse_img_adding).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.advse_et_ing3).getVisibility());
        ((EditText) dialog.findViewById(R.id.advse_et_ing3)).setText("گوشت");
        dialog.findViewById(R.id.advse_btn_search).performClick();

        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(2, search.getIntExtra("type", 0));
        assertEquals("سیب زمینی", search.getStringExtra("i1"));
        assertEquals("گوشت", search.getStringExtra("i3"));
        // An ingredient field left unused is sent as an empty string, not left out.
        assertEquals("", search.getStringExtra("i4"));
    }

    @Test
    public void searchInTheStepsFindsTheRecipesThatHoldTheTerm() throws InterruptedException {
        ir.tapsell.plus.LocalDatabase db = new ir.tapsell.plus.LocalDatabase(RuntimeEnvironment.getApplication());
        // Steps are separated by nnn; the term appears in the steps of r1 and r2 but not r3, so
        // the result title should show a count of 2.
        String[][] saved = {{"r1", "آش", "هویج را رنده کنیدnnnبپزید"}, {"r2", "کوکو", "بشوییدnnnهویج بریزید"}, {"r3", "کباب", "بپزید"}};
        for (String[] r : saved) {
            java.util.HashMap<String, String> recipe = new java.util.HashMap<>();
            recipe.put("hid", r[0]);
            recipe.put("name", r[1]);
            recipe.put("steps", r[2]);
            db.insertRecipe(recipe);
        }
        // Closed once the rows are written, before any screen opens the database.
        db.close();
        MP main = HomeJobsTest.openMain();
        Dialog dialog = openFromMenu(main);
        ((EditText) dialog.findViewById(R.id.advse_et_search)).setText("هویج");
        dialog.findViewById(R.id.advse_ll_ch_steps).performClick();
        dialog.findViewById(R.id.advse_btn_search).performClick();

        Ac_Search found = Robolectric.buildActivity(Ac_Search.class, shadowOf(main).getNextStartedActivity()).setup().get();
        android.widget.TextView title = found.findViewById(R.id.tv_title);
        // The title shows (?) until the search finishes, so the count is read only after it
        // changes.
        Wait.until(() -> !title.getText().toString().equals("(?)"));
        assertTrue(title.getText().toString(), title.getText().toString().contains("(" + ir.tapsell.plus.NumberFormatter.format(2) + ")"));
    }
}
