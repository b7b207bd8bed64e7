package ir.zendatia.papillon.papillonchef.story.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.tapsell.plus.HighlightDialog;
import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.SignIn;
import ir.zendatia.papillon.papillonchef.Wait;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Highlight: in all my stories, a chosen story goes into a new highlight made with the highlight dialog. */
@RunWith(RobolectricTestRunner.class)
public class HighlightTest {

    @Test
    public void chosenStoryGoesIntoANewHighlight() throws Exception {
        SignIn.asReza(Robolectric.buildActivity(Activity.class).setup().get());
        // as the profile's menu opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_AllStories.class)
                .putExtra("user_id", "2").putExtra("show_delete_button", true);
        Ac_AllStories all = Robolectric.buildActivity(Ac_AllStories.class, open).setup().get();
        RecyclerView[] grid = new RecyclerView[1];
        Wait.until("my stories show", () -> {
            for (Fragment f : all.getSupportFragmentManager().getFragments())
                if (f instanceof Fragment_AllStories && f.getView() != null) {
                    RecyclerView rv = f.getView().findViewById(R.id.recyclerview_all_stories);
                    if (rv.getChildCount() == 2)
                        grid[0] = rv;
                }
            return grid[0] != null;
        });
        grid[0].getChildAt(0).performClick(); // choose a story
        all.findViewById(R.id.tv_add_to_highlights).performClick();
        RecyclerView[] sheet = new RecyclerView[1];
        Wait.until("the highlights sheet lists my highlight and a create tile", () -> {
            BottomSheetFragment_Highlights f = (BottomSheetFragment_Highlights) all.getSupportFragmentManager().getFragments().stream()
                    .filter(x -> x instanceof BottomSheetFragment_Highlights).findFirst().orElse(null);
            if (f == null || f.getDialog() == null)
                return false;
            sheet[0] = f.getDialog().findViewById(R.id.rv_highlights);
            return sheet[0] != null && sheet[0].getAdapter().getItemCount() == 2 && sheet[0].getChildCount() == 2;
        });
        sheet[0].getChildAt(0).performClick(); // the create tile
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof HighlightDialog);
        ((EditText) create.findViewById(R.id.et_highlight_name)).setText("Desserts");
        create.findViewById(R.id.tv_confirm).performClick();

        Wait.until("the sheet shows the new highlight", () -> sheet[0].getAdapter().getItemCount() == 3);
        JSONArray highlights = HttpHelper.getJson("https://story.recipes.example/v1/user/2/highlights", null, all).getJSONArray("highlights");
        assertEquals(2, highlights.length());
        assertEquals("Desserts", highlights.getJSONObject(1).getString("name"));
    }
}
