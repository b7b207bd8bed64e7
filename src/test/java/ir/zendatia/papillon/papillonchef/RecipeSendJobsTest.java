package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Composing a recipe on Ac_Recipe_Send: ingredients, steps, other notes, servings. */
@RunWith(RobolectricTestRunner.class)
public class RecipeSendJobsTest {

    static Ac_Recipe_Send openSend() {
        return Robolectric.buildActivity(Ac_Recipe_Send.class,
                new Intent(RuntimeEnvironment.getApplication(), Ac_Recipe_Send.class)).setup().get();
    }

    static void addIngredient(Ac_Recipe_Send send, String name, String unit, String num) {
        send.findViewById(R.id.ll_ingredient_add_ingredient).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ingredient_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_ingredient_unit)).setText(unit);
        ((EditText) dialog.findViewById(R.id.et_ingredient_unit_num)).setText(num);
        dialog.findViewById(R.id.tv_positive).performClick();
    }

    static void addStep(Ac_Recipe_Send send, int openerId, String text) {
        send.findViewById(openerId).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_step)).setText(text);
        dialog.findViewById(R.id.tv_positive).performClick();
    }

    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void composeIngredientsStepsNotesAndServings() {
        Ac_Recipe_Send send = openSend();
        LinearLayout ingredients = send.findViewById(R.id.ll_ingredients);
        assertEquals(1, ingredients.getChildCount()); // the first group title

        addIngredient(send, "برنج", "پیمانه", "2");
        assertEquals(2, ingredients.getChildCount());
        assertEquals("برنج", text(ingredients.getChildAt(1), R.id.tv_ingredient_name));

        addStep(send, R.id.recipe_stepcard_ll_plus, "برنج را بشویید");
        addStep(send, R.id.recipe_stepcard_ll_plus, "دم بگذارید");
        LinearLayout steps = send.findViewById(R.id.recipe_stepcard_ll_content);
        assertEquals(2, steps.getChildCount());
        assertEquals("دم بگذارید", text(steps.getChildAt(1), R.id.tv_steps_content));

        addStep(send, R.id.recipe_othernotes_ll_edit, "با ماست سرو کنید");
        assertEquals("با ماست سرو کنید", text(send.findViewById(android.R.id.content), R.id.recipe_somenotescard_tv_content));

        String before = text(send.findViewById(android.R.id.content), R.id.tv_serving_num);
        send.findViewById(R.id.img_serving_num_plus).performClick();
        assertEquals(false, before.equals(text(send.findViewById(android.R.id.content), R.id.tv_serving_num)));
        assertEquals(text(send.findViewById(android.R.id.content), R.id.tv_serving_num),
                text(send.findViewById(android.R.id.content), R.id.recipe_ingredientcard_tv_serving_num));
    }
}
