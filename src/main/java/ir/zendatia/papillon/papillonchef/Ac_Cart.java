/*
 * Shopping list screen backed by LocalDatabase. onCreate wires the top buttons; then
 * LoadIngredientsTask reads db.getShoppingItems() on a pool thread and, back on the main thread,
 * attaches IngredientsAdapter and writes the item count into the title. The ingredients list is
 * the shared state: the adapter, the share and SMS texts and both delete paths all read it. A
 * deletion removes the row from the database first, then from the list, then redraws through the
 * adapter and rewrites the count, so the screen, the list and the stored rows stay in step.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.IngredientDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_Cart extends AppCompatActivity {

    /**
     * Shows the plain title until loading ends. After that it shows the title with the item count
     * in parentheses, formatted by NumberFormatter.format, and every deletion rewrites it.
     */
    TextView tv_title;

    /**
     * Created only in LoadIngredientsTask.updateUi after a successful load. Until then it is null,
     * so notifyDataSetChange and the delete handlers rely on the load having finished.
     */
    IngredientsAdapter adapter;

    /**
     * Each entry maps "name", "num", "unit" and "key_id" to strings. LoadIngredientsTask replaces
     * the whole list with the result of db.getShoppingItems().
     */
    public ArrayList<HashMap<String, String>> ingredients = new ArrayList<>();

    /**
     * Wires the four top actions. Add opens an IngredientDialog, share and SMS both send the list
     * as text built the same way, and remove-all goes through the confirmation in
     * initAlertForRemovingAll.
     */
    private void initTopBox() {

        findViewById(R.id.cart_ll_add).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Built without a row position, unlike the edit button in getView, which
                        // passes the position of the row it edits.
                        Dialog dialog = new IngredientDialog(Ac_Cart.this);

                        // The dialog is shown only when it has a window; the transparent
                        // background leaves only the dialog layout's own drawing visible.
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    }
                });

        findViewById(R.id.cart_ll_share).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // An empty list produces a toast instead of an empty share.
                        if (!ingredients.isEmpty()) {

                            // shopping List
                            StringBuilder sb = null;

                            sb = new StringBuilder("سلام ، "
                                    + "لیست خرید امروز : \n\n");

                            // Each item becomes one line of name, amount and unit separated by
                            // spaces, after a greeting header and a blank line. For example,
                            // {"name":"rice","num":"2","unit":"kg"} adds "rice 2 kg\n". A missing
                            // key appends the text "null".
                            for (int i = 0; i < ingredients.size(); i++) {

                                HashMap<String, String> ingredient = ingredients.get(i);

                                sb.append(ingredient.get("name")).append(" ")
                                        .append(ingredient.get("num")).append(" ")
                                        .append(ingredient.get("unit")).append("\n");
                            }

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT,
                                    "لیست خرید امروز");
                            share.putExtra(Intent.EXTRA_TEXT, sb.toString());

                            // The chooser lets the user pick the target app on every share.
                            startActivity(Intent.createChooser(share, "Share Via"));

                        } else {

                            // general configuration of aToast
                            Toast toast = Toast
                                    .makeText(
                                            Ac_Cart.this
                                                    .getApplicationContext(),
                                            "لیست خرید خالی است!",
                                            Toast.LENGTH_LONG);

                            toast.show();
                            // end of general configuration of aToast
                        }
                    }
                });

        findViewById(R.id.cart_ll_envelop).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Builds the same text as the share button; an empty list again only shows
                        // a toast.
                        if (!ingredients.isEmpty()) {
                            // shoppingList

                            StringBuilder sb = null;

                            sb = new StringBuilder("سلام ، "
                                    + "لیست خرید امروز : \n\n");

                            for (int i = 0; i < ingredients.size(); i++) {

                                HashMap<String, String> ingredient = ingredients.get(i);

                                sb.append(ingredient.get("name")).append(" ")
                                        .append(ingredient.get("num")).append(" ")
                                        .append(ingredient.get("unit")).append("\n");
                            }

                            // An sms: URI with no number opens a messaging app with the recipient
                            // left empty; "sms_body" is the usual extra such apps read as the
                            // prefilled text.
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("sms:"));

                            sendIntent.putExtra("sms_body", sb.toString());
                            startActivity(sendIntent);
                        } else {
                            // general configuration of aToast
                            Toast toast = Toast
                                    .makeText(
                                            Ac_Cart.this
                                                    .getApplicationContext(),
                                            "لیست خرید خالی است!",
                                            Toast.LENGTH_LONG);

                            toast.show();
                            // end of general configuration of aToast
                        }
                    }
                });

        findViewById(R.id.cart_ll_removeall).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        initAlertForRemovingAll();
                    }
                });

    }

    /**
     * Posts the interstitial check 500 ms later on a Handler bound to the thread that creates it.
     * Since onCreate calls this, that is the main thread.
     */
    private void interstitialAd() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.maybeShowInterstitial(Ac_Cart.this, "ad_state_interstitial_cart");
            }
        }, 500);
    }

    /**
     * Asks for confirmation only when there is something to delete; an empty list gets a toast. On
     * confirm every row is removed from LocalDatabase by key_id, the database is closed, the list
     * is cleared and redrawn, and the title ends with a zero count.
     */
    protected void initAlertForRemovingAll() {
        if (!ingredients.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setTitle("خالی کردن لیست خرید");
            builder.setMessage("در صورتی که تمایل دارید تمام اقلام لیست خرید حذف شود ، تایید کنید");
            builder.setIcon(R.drawable.shopingcart_delete_all);

            builder.setPositiveButton("تایید",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            LocalDatabase db = new LocalDatabase(
                                    Ac_Cart.this.getApplicationContext());

                            // Every entry's key_id must reach db.deleteShoppingItem before the in-memory list is
                            // cleared, so this loop has to run before clear().
                            for (int i = 0; i < ingredients.size(); i++) {

                                HashMap<String, String> ingredient = ingredients.get(i);

                                db.deleteShoppingItem(ingredient.get("key_id"));

                            }

                            // The database is closed once, after the whole loop, not once per row.
                            db.close();

                            ingredients.clear();
                            adapter.notifyDataSetChanged();
                            // general configuration of aToast
                            Toast toast = Toast.makeText(Ac_Cart.this
                                            .getApplicationContext(), "لیست خرید خالی شد!",
                                    Toast.LENGTH_LONG);

                            toast.show();
                            // end of general configuration of aToast

                            tv_title.setText("لیست خرید ("
                                    + NumberFormatter.format(ingredients.size())
                                    + ")");
                        }
                    });

            builder.setNegativeButton("انصراف",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }

                    });

            builder.show();
        } else {
            // general configuration of aToast
            Toast toast = Toast.makeText(
                    Ac_Cart.this.getApplicationContext(), "لیست خرید خالی است!",
                    Toast.LENGTH_LONG);

            toast.show();
            // end of general configuration of aToast
        }
    }

    /**
     * Public hook for redrawing the list after code outside this class changes ingredients. It
     * needs the adapter, so it only works once loading has finished.
     */
    public void notifyDataSetChange() {
        adapter.notifyDataSetChanged();
    }

    /**
     * doInBackground runs on a pool thread and touches only the database and the ingredients
     * field. onPostExecute runs on the main thread and hands off to updateUi, the only step that
     * touches views. success carries the outcome from the first step to the second.
     */
    private class LoadIngredientsTask extends
            AsyncTask<String, String, String> {

        boolean success = true;

        @Override
        protected String doInBackground(String... args) {

            try {

                LocalDatabase db = new LocalDatabase(
                        Ac_Cart.this.getApplicationContext());

                // Replaces the field with a new list instead of filling the old one. The adapter
                // still sees it because it reads Ac_Cart.this.ingredients on every call rather
                // than keeping its own reference.
                ingredients = db.getShoppingItems();

                db.close();

            } catch (Exception e) {
                Logger.logSilently(e);

                // On failure ingredients keeps its earlier value, which is empty at first, and
                // updateUi shows Alerts.showDefault without creating an adapter.
                success = false;

            }

            return null;
        }

        protected void updateUi(String args) {

            if (success) {

                ListView lv_cart = findViewById(R.id.listview_shoppingcart);

                adapter = new IngredientsAdapter();
                // create custom adapter

                // attach adapter to listview
                lv_cart.setAdapter(adapter);

                tv_title.setText("لیست خرید ("
                        + NumberFormatter.format(ingredients.size()) + ")");

            } else {
                Alerts.showDefault(Ac_Cart.this.getApplicationContext());
            }

            // Runs in both branches, so the loading overlay always goes away.
            findViewById(R.id.ll_loading).setVisibility(View.GONE);

        }

        @Override
        protected void onPostExecute(String args) {
            updateUi(args);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_cart);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("لیست خرید");
        // part 1 : initialize
        initTopBox();

        // part 3 : load Ingredients
        LoadIngredientsTask load = new LoadIngredientsTask();
        // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // part 4 : back button clicked on componant's ActionBar
        findViewById(R.id.fr_acbar_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        // end of back button clicked on componant's ActionBar

        AdManager.loadBannerAd(this, "ad_state_banner_cart");

        interstitialAd();
    }

    /**
     * This adapter shows the items of the shopping list
     *
     */
    private class IngredientsAdapter extends BaseAdapter {

        /**
         * Fetched once when the adapter is created and reused for every new row.
         */
        private LayoutInflater inflater = (LayoutInflater) Ac_Cart.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        IngredientsAdapter() {

        }

        @Override
        public int getCount() {
            // Reads the field each time, so a list replaced by LoadIngredientsTask is seen at
            // once.
            return ingredients.size();
        }

        @Override
        public Object getItem(int i) {
            // getView reads ingredients by position itself and does not use getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        class IngredientViewHolder {
            TextView nameView;
            TextView amountView;
            LinearLayout removeLayout;
            LinearLayout editLayout;
        }

        @Override
        public View getView(final int position, View view,
                            final ViewGroup parent) {

            IngredientViewHolder holder;

            // view is null only when no recycled row is offered; otherwise the holder saved by
            // setTag is reused.
            if (view == null) {
                view = inflater
                        .inflate(R.layout.c_ingredients_cart, parent, false);

                holder = new IngredientViewHolder();
                holder.nameView = view.findViewById(R.id.tv_ingredient_name);
                holder.amountView = view.findViewById(R.id.tv_ingredient_amount);
                holder.removeLayout = view.findViewById(R.id.cart_ll_remove);
                holder.editLayout = view.findViewById(R.id.cart_ll_edit);

                view.setTag(holder);
            } else {
                holder = (IngredientViewHolder) view.getTag();
            }
            // The item and position are captured at bind time. Both click listeners are set again
            // on every bind, so a recycled row never keeps the handlers of the item it showed
            // before.
            final HashMap<String, String> ingredient = ingredients.get(position);
            holder.nameView.setText(ingredient.get("name"));
            // Shows amount and unit together, for example "2 kg".
            holder.amountView.setText(ingredient.get("num") + " " + ingredient.get("unit"));

            holder.removeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v1) {

                    LocalDatabase db = new LocalDatabase(
                            Ac_Cart.this.getApplicationContext());

                    // The entry's key_id goes to db.deleteShoppingItem before the entry is removed at the
                    // bind-time position. notifyDataSetChanged then binds all rows again, so later
                    // taps see current positions.
                    db.deleteShoppingItem(ingredient.get("key_id"));

                    db.close();
                    // position is an int, so this is List.remove(int index), which removes the
                    // item at that index; removing position 1 from [a, b, c] leaves [a, c].
                    ingredients.remove(position);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(Ac_Cart.this.getApplicationContext(),
                            "حذف شد", Toast.LENGTH_LONG).show();

                    tv_title.setText("لیست خرید ("
                            + NumberFormatter.format(ingredients.size()) + ")");
                    tv_title.setText("لیست خرید ("
                            + NumberFormatter.format(ingredients.size()) + ")");

                }
            });

            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position is passed here, whereas the add button passes none.
                    Dialog dialog = new IngredientDialog(Ac_Cart.this, position);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                }
            });

            return view;
        }

    }
}
