/*
 * Exercises the recipe form Ac_Recipe_Send through its views and dialogs. Each helper clicks a
 * view that opens a dialog, idles the main looper so the dialog is shown, fills the latest dialog
 * and confirms it with its tv_positive view. The tests then count the rows this adds to the form's
 * containers and check the hashtag JSON a caption yields. The last test syncs data, signs in,
 * fills every part of the form and sends it, then reopens the new recipe from the feed and reads
 * it back. text reads a TextView's text by id under any root view.
 */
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

    /**
     * Runs the activity through its full create, start and resume cycle with an explicit intent
     * and no extras.
     */
    static Ac_Recipe_Send openSend() {
        return Robolectric.buildActivity(Ac_Recipe_Send.class,
                new Intent(RuntimeEnvironment.getApplication(), Ac_Recipe_Send.class)).setup().get();
    }

    static void addIngredient(Ac_Recipe_Send send, String name, String unit, String num) {
        send.findViewById(R.id.ll_ingredient_add_ingredient).performClick();
        // The click posts the dialog's display; without idling the looper, getLatestDialog could
        // still return an older dialog.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ingredient_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_ingredient_unit)).setText(unit);
        ((EditText) dialog.findViewById(R.id.et_ingredient_unit_num)).setText(num);
        // The ingredient and step dialogs both use the tv_positive id to confirm.
        dialog.findViewById(R.id.tv_positive).performClick();
    }

    /**
     * openerId chooses which dialog opens: the step card's plus view or the other-notes edit view.
     * Both dialogs hold the same et_step field.
     */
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
        // Each confirmed ingredient is appended after the group title, so the first one becomes
        // child 1.
        assertEquals(2, ingredients.getChildCount());
        assertEquals("برنج", text(ingredients.getChildAt(1), R.id.tv_ingredient_name));

        addStep(send, R.id.recipe_stepcard_ll_plus, "برنج را بشویید");
        addStep(send, R.id.recipe_stepcard_ll_plus, "دم بگذارید");
        LinearLayout steps = send.findViewById(R.id.recipe_stepcard_ll_content);
        // Steps are appended in order, so the second step is child 1.
        assertEquals(2, steps.getChildCount());
        assertEquals("دم بگذارید", text(steps.getChildAt(1), R.id.tv_steps_content));

        addStep(send, R.id.recipe_othernotes_ll_edit, "با ماست سرو کنید");
        // The notes text view lies outside the steps container, so it is read from the content
        // root.
        assertEquals("با ماست سرو کنید", text(send.findViewById(android.R.id.content), R.id.recipe_somenotescard_tv_content));

        String before = text(send.findViewById(android.R.id.content), R.id.tv_serving_num);
        send.findViewById(R.id.img_serving_num_plus).performClick();
        // The plus click must change the serving count, and the ingredient card's copy of that
        // count must follow it.
        assertEquals(false, before.equals(text(send.findViewById(android.R.id.content), R.id.tv_serving_num)));
        assertEquals(text(send.findViewById(android.R.id.content), R.id.tv_serving_num),
                text(send.findViewById(android.R.id.content), R.id.recipe_ingredientcard_tv_serving_num));
    }

    @Test
    public void captionEndingInASpaceSendsItsLastHashtagWithoutIt() {
        Ac_Recipe_Send send = openSend();
        // A trailing space ends the last tag. The expected array keeps the tags in the order they
        // appear and leaves out the word without a hash.
        assertEquals("[\"کوکو\",\"سبزی\"]", send.getHashtagJsonArray("شام امشب #کوکو #سبزی "));
        // A tag repeated on several lines appears only once in the array.
        assertEquals("[\"کوکو\"]", send.getHashtagJsonArray("#کوکو\n#کوکو\n"));
    }

    @Test
    public void clearingTheOtherNotesTextRemovesTheNote() {
        Ac_Recipe_Send send = openSend();
        addStep(send, R.id.recipe_othernotes_ll_edit, "با ماست سرو کنید");
        // Confirming an empty text sets otherNote to null, and the card no longer shows the
        // earlier note.
        addStep(send, R.id.recipe_othernotes_ll_edit, "");
        assertEquals(null, send.otherNote);
        assertEquals(false, text(send.findViewById(android.R.id.content), R.id.recipe_somenotescard_tv_content).equals("با ماست سرو کنید"));
    }

    /** Robolectric's image decoder can't read a file: the photo's preview is decoded from its path. */
    @org.robolectric.annotation.Implements(android.widget.ImageView.class)
    public static class ShadowFileImageView extends org.robolectric.shadows.ShadowView {
        /**
         * Robolectric fills in the ImageView this shadow stands for.
         */
        @org.robolectric.annotation.RealObject
        android.widget.ImageView real;

        @org.robolectric.annotation.Implementation
        protected void setImageURI(android.net.Uri uri) {
            // Only the uri's path is used, so this works for file uris such as the one
            // Uri.fromFile gives for the cropped photo.
            real.setImageBitmap(android.graphics.BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowFileImageView.class)
    public void sendARecipeThatOpensFromTheFeed() throws Exception {
        // the first start syncs the categories and ingredients the form offers
        AppStartTest.start();
        // The app's local database is opened directly to poll for the sync the start began.
        // Category 0 must have subcategories and ingredient 1 must exist before the form is
        // opened.
        ir.tapsell.plus.LocalDatabase db = new ir.tapsell.plus.LocalDatabase(RuntimeEnvironment.getApplication());
        Wait.until(() -> !db.getSubCategories("0").isEmpty() && db.ingredientExists("1"));
        // Closed once the wait ends, so this test's own handle is released.
        db.close();

        Ac_Recipe_Send send = openSend();
        // The session is stored before the form is sent.
        SignIn.as(send, "9121111111", "sara1234");
        // the cropped photo comes back from UCrop
        java.io.File photo = java.io.File.createTempFile("recipe", ".png");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // onActivityResult is called directly, as UCrop's return would arrive, with the 40x30 PNG
        // as the output uri. The shadow above lets its preview decode.
        send.onActivityResult(com.yalantis.ucrop.UCrop.REQUEST_CROP, android.app.Activity.RESULT_OK,
                new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, android.net.Uri.fromFile(photo)));
        ((EditText) send.findViewById(R.id.et_recipe_name)).setText("کوکو سبزی تست");

        send.findViewById(R.id.tv_choose_categories).performClick();
        ShadowLooper.idleMainLooper();
        Dialog cats = ShadowDialog.getLatestDialog();
        android.widget.ListView list = cats.findViewById(R.id.listview_shoppingcart);
        // The category list fills asynchronously, so rows are read only once the adapter has at
        // least one.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // the first category that has a box to check (headers have none)
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView rather than taken from the list's
            // laid-out children.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.checkBox1).getVisibility() == android.view.View.VISIBLE) {
                // The row's container is clicked, not the check box, to select the category.
                row.findViewById(R.id.ll_ingredient_item).performClick();
                break;
            }
        }
        cats.findViewById(R.id.tv_shoppingcart_add).performClick();
        // After confirming, the chooser's text must not be empty, which shows that a category was
        // taken.
        assertEquals(false, text(send.findViewById(android.R.id.content), R.id.tv_choose_categories).isEmpty());

        send.findViewById(R.id.spoon_2).performClick();
        addIngredient(send, "برنج", "پیمانه", "2");
        addStep(send, R.id.recipe_stepcard_ll_plus, "سبزی را با تخم مرغ بزنید و سرخ کنید");
        send.findViewById(R.id.tv_send_recipe).performClick();
        ShadowLooper.idleMainLooper();
        // The latest toast's text is the failure message, so a rejected send reports why rather
        // than only failing the instanceof check.
        assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), true,
                ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The form finishes once the confirmed send completes.
        Wait.until(send::isFinishing);

        // the newest in the feed's recipes page, at the next start of the main screen
        MP feed = HomeJobsTest.openMain();
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) feed.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // AdJobsTest.findList searches the decor view for the page's list. Rows are read only
        // after it exists and has children.
        Wait.until("the recipes page lists it", () -> AdJobsTest.findList(feed.getWindow().getDecorView()) != null
                && AdJobsTest.findList(feed.getWindow().getDecorView()).getChildCount() > 0);
        AdJobsTest.findList(feed.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.card_view).performClick();
        // The started intent is built into a real Ac_Recipe, so its loading can be awaited.
        Ac_Recipe recipe = Robolectric.buildActivity(Ac_Recipe.class, org.robolectric.Shadows.shadowOf(feed).getNextStartedActivity()).setup().get();
        Wait.until("the recipe is loaded", () -> recipe.findViewById(R.id.ll_loading).getVisibility() == android.view.View.GONE);
        assertEquals("کوکو سبزی تست", text(recipe.findViewById(android.R.id.content), R.id.recipe_maincard_tv_recipe_title));
        // The ingredient name comes back with a trailing space. Its row is child 1, after the
        // group title.
        assertEquals("برنج ", text(((LinearLayout) recipe.findViewById(R.id.ll_ingredients)).getChildAt(1), R.id.tv_ingredient_name));
        assertEquals("سبزی را با تخم مرغ بزنید و سرخ کنید", text(recipe.findViewById(R.id.recipe_stepcard_ll_content), R.id.tv_steps_content));
    }
}
