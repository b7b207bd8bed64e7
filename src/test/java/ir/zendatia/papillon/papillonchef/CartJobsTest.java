/*
 * Exercises Ac_Cart against its local store. Items are seeded straight into LocalDatabase before
 * the screen opens, then changed through the screen's buttons and the add/edit dialog. A second
 * Ac_Cart is then opened to confirm the edits reached storage and were not only shown. Share and
 * SMS are checked through the intents recorded on the activity's shadow. The last test holds the
 * list load back so both buttons are tapped while the list is still empty.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ir.tapsell.plus.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The shopping list (Ac_Cart): add, edit, remove, share and text the items. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    /**
     * Builds a new activity every call and waits until ll_loading is gone, so the caller sees the
     * list as currently read from the database.
     */
    private static Ac_Cart openCart() throws InterruptedException {
        Ac_Cart cart = Robolectric.buildActivity(Ac_Cart.class,
                new Intent(RuntimeEnvironment.getApplication(), Ac_Cart.class)).setup().get();
        Wait.until(() -> cart.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return cart;
    }

    /**
     * Asks the adapter for a fresh row view rather than reading ListView children, so the row
     * exists even though the list is never laid out; it reflects the adapter's data at the moment
     * of the call.
     */
    private static View row(Ac_Cart cart, int position) {
        ListView list = cart.findViewById(R.id.listview_shoppingcart);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Works on whichever dialog opened most recently, add or edit alike, so it must be called
     * right after the click that opens one; the add button confirms in both cases.
     */
    private static void fillDialog(String name, String num, String unit) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addToShp_et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.addToShp_et_num)).setText(num);
        ((EditText) dialog.findViewById(R.id.addToShp_et_unit)).setText(unit);
        dialog.findViewById(R.id.tv_shoppingcart_add).performClick();
    }

    @Test
    public void addEditAndRemoveItems() throws Exception {
        // Seeding before the activity opens means its first load already contains one item.
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        HashMap<String, String> rice = new HashMap<>();
        rice.put("name", "برنج");
        rice.put("num", "2");
        rice.put("unit", "کیلو");
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        items.add(rice);
        db.addShoppingItems(items);
        // The test's own handle is closed before the activity opens the store itself.
        db.close();

        Ac_Cart cart = openCart();
        assertEquals(1, ((ListView) cart.findViewById(R.id.listview_shoppingcart)).getAdapter().getCount());
        assertEquals("برنج", ((TextView) row(cart, 0).findViewById(R.id.tv_ingredient_name)).getText().toString());

        cart.findViewById(R.id.cart_ll_add).performClick();
        fillDialog("شیر", "1", "لیتر");
        // The new item lands at position 1 after the seeded one, and the amount cell joins num and
        // unit with a space: "1" and "لیتر" give "1 لیتر".
        assertEquals("1 لیتر", ((TextView) row(cart, 1).findViewById(R.id.tv_ingredient_amount)).getText().toString());

        // Edit on row 0 rewrites the seeded item in place, so position 0 keeps it with the new
        // name.
        row(cart, 0).findViewById(R.id.cart_ll_edit).performClick();
        fillDialog("برنج ایرانی", "3", "کیلو");
        assertEquals("برنج ایرانی", ((TextView) row(cart, 0).findViewById(R.id.tv_ingredient_name)).getText().toString());

        // the item added in this visit is removed again
        row(cart, 1).findViewById(R.id.cart_ll_remove).performClick();

        // A second activity rereads the database; a count of 1 with the edited name and "3 کیلو"
        // shows that both the removal and the edit were stored.
        Ac_Cart again = openCart();
        ListView list = again.findViewById(R.id.listview_shoppingcart);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("برنج ایرانی", ((TextView) row(again, 0).findViewById(R.id.tv_ingredient_name)).getText().toString());
        assertEquals("3 کیلو", ((TextView) row(again, 0).findViewById(R.id.tv_ingredient_amount)).getText().toString());
    }

    @Test
    public void shareAndTextTheList() throws Exception {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        HashMap<String, String> eggs = new HashMap<>();
        eggs.put("name", "تخم مرغ");
        eggs.put("num", "6");
        eggs.put("unit", "عدد");
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        items.add(eggs);
        db.addShoppingItems(items);
        db.close();
        Ac_Cart cart = openCart();

        cart.findViewById(R.id.cart_ll_share).performClick();
        // Sharing goes through a chooser, and the actual send intent is carried inside its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(cart).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text holds each item as name, number and unit separated by spaces.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("تخم مرغ 6 عدد"));

        cart.findViewById(R.id.cart_ll_envelop).performClick();
        Intent sms = shadowOf(cart).getNextStartedActivity();
        // Texting uses the bare "sms:" URI with the list placed in the sms_body extra.
        assertEquals("sms:", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains("تخم مرغ 6 عدد"));
    }

    @Test
    public void shareAndTextBeforeTheListHasLoaded() throws Exception {
        // the list load is held back until both buttons have been tapped
        ArrayList<Runnable> held = new ArrayList<>();
        // Each AsyncTask is added to the list instead of being run, so the cart's load stays
        // pending while the buttons are tapped.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Ac_Cart cart;
        try {
            cart = Robolectric.buildActivity(Ac_Cart.class,
                    new Intent(RuntimeEnvironment.getApplication(), Ac_Cart.class)).setup().get();
            cart.findViewById(R.id.cart_ll_share).performClick();
            // With nothing loaded yet, share answers with the empty-list toast instead of starting
            // an intent.
            assertEquals("لیست خرید خالی است!", ShadowToast.getTextOfLatestToast());
            cart.findViewById(R.id.cart_ll_envelop).performClick();
        } finally {
            // The executor is reset in finally so that even a failed assert does not leave later
            // tests with their tasks held.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The held tasks now run on plain threads, and the wait shows the load still completes
        // after the early taps.
        held.forEach(task -> new Thread(task).start());
        Wait.until(() -> cart.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
    }
}
