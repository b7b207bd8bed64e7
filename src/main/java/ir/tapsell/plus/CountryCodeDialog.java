/*
 * A dialog that downloads country dial codes as JSON on a background thread, shows them in a
 * searchable list and hands the tapped entry to a listener. onCreate sizes the window, shows the
 * loading view and starts CountryLoader. The loader fills allCountries off the UI thread. Its
 * onPostExecute then either swaps the loading view for the list or shows an error and dismisses.
 * Typing in the search box replaces filteredCountries through filterCountries, and the adapter
 * reads that field on every call. setListener has to be called before a row is tapped, because the
 * row click calls the listener directly.
 */
package ir.tapsell.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import ir.zendatia.papillon.papillonchef.util2.OnCountryCodeChosen;

public class CountryCodeDialog extends Dialog {

    private final Activity activity;
    /**
     * Picks the endpoint variant: the path ends in "1" when true and "0" when false.
     */
    private final boolean login;
    /**
     * Each element is a HashMap with the String keys "full_name_code", "short_name_code" and
     * "code". All three values are Strings.
     */
    private ArrayList allCountries;
    /**
     * What the adapter shows. It starts as the same list object as allCountries, and
     * filterCountries later replaces it with a new list.
     */
    private ArrayList filteredCountries;

    CountryCodeDialog(Activity a, boolean login) {
        super(a);
        this.activity = a;
        this.login = login;
    }

    private OnCountryCodeChosen listener;
    /**
     * Lets onTextChanged start a new pass only when the previous one has finished. If
     * filterCountries throws before its last line, the flag stays true and later keystrokes no
     * longer filter.
     */
    private boolean filtering=false;
    /**
     * success and errorMessage are written in doInBackground and read in onPostExecute. AsyncTask
     * makes background writes visible to onPostExecute.
     */
    private class CountryLoader extends AsyncTask {
        boolean success = true;
        String errorMessage;

        protected String loadCountries(String... sMessage) {

            // The list is rebuilt on every load, so a failure partway through leaves only the rows
            // parsed before the error.
            allCountries = new ArrayList();
            try {
                JSONObject jRoot;
                if (login)
                    jRoot = HttpHelper.getJson("https://api.cookbook.example/v1/auth/country-codes-list/@login".replace("@login", "1"), null, activity);
                else
                    jRoot = HttpHelper.getJson("https://api.cookbook.example/v1/auth/country-codes-list/@login".replace("@login", "0"), null, activity);

                // "code" here is a field in the JSON body, not the HTTP status. Any value other
                // than 200 fails and takes the server's "message" text.
                int jCode = jRoot.getInt("code");
                if (jCode == 200) {
                    JSONArray countriesArray = jRoot.getJSONArray("countries");
                    for (int i = 0; i < countriesArray.length(); i++) {
                        JSONObject countryObject = countriesArray.getJSONObject(i);
                        HashMap country = new HashMap<>();
                        country.put("full_name_code", countryObject.getString("full_name_code"));
                        country.put("short_name_code", countryObject.getString("short_name_code"));
                        // Turns the int into a String so every map value has the same type, for
                        // example 98 becomes "98".
                        country.put("code", countryObject.getInt("code") + "");
                        allCountries.add(country);
                    }
                } else {
                    success = false;
                    errorMessage = jRoot.getString("message");
                }
            } catch (Exception ex) {
                Logger.recordException(ex);
                success = false;
            }
            // The return value is not used; onPostExecute goes by the success flag and the fields
            // instead.
            return null;
        }

        protected void showCountries(String result) {

            if (success) {
                try {

                    // No copy is made. Filtering assigns a new list, so allCountries itself is
                    // never reordered.
                    filteredCountries = allCountries;
                    final ListView listView = findViewById(R.id.listview);
                    final CountryAdapter adapter = new CountryAdapter();
                    listView.setAdapter(adapter);

                    EditText searchEditText = findViewById(R.id.search_et_term);
                    searchEditText.addTextChangedListener(new TextWatcher() {

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!filtering) {
                                filtering=true;
                                filterCountries(adapter, s.toString());
                            }
                        }

                        public void afterTextChanged(Editable s) {

                        }
                    });
                    // The list replaces the loading view only after the adapter and search watcher
                    // are attached.
                    findViewById(R.id.rel_country).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_loading).setVisibility(View.GONE);
                } catch (Exception ex) {
                    Logger.recordException(ex);
                }
            } else {
                // Uses a fixed built-in message when the server gave none or an exception
                // occurred. The dialog then closes, so a failed load cannot be retried from here.
                if (errorMessage == null)
                    errorMessage = "\u0645\u0634\u06a9\u0644\u06cc \u067e\u06cc\u0634 \u0622\u0645\u062f\u0647 \u0627\u0633\u062a\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f";
                Alerts.showMessage(activity, errorMessage);
                dismiss();
            }
        }

        /**
         * The raw AsyncTask receives the String[] passed in onCreate as its Object[] argument. Its
         * runtime type is still String[], so the cast succeeds.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadCountries((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showCountries((String) o);
        }
    }

    /**
     * Makes two passes over allCountries. Names that start with the search text come first, then
     * names that only contain it, each group keeping the source order. For example, with "Alpha"
     * and "Palm", searching "al" gives [Alpha, Palm]. An empty search matches every name as a
     * prefix, so the full list comes back unchanged. Matching lower-cases both sides with the
     * default locale.
     */
    private void filterCountries(CountryAdapter adapter, String search) {
        ArrayList<HashMap> newList = new ArrayList<HashMap>();
        ArrayList<HashMap> otherList = new ArrayList<HashMap>();
        for (int i = 0; i < allCountries.size(); i++) {
            HashMap country = (HashMap) allCountries.get(i);
            if (((String) country.get("full_name_code")).toLowerCase().startsWith(search.toLowerCase()))
                newList.add(country);
        }

        for (int i = 0; i < allCountries.size(); i++) {
            HashMap country = (HashMap) allCountries.get(i);
            if (((String) country.get("full_name_code")).toLowerCase().contains(search.toLowerCase()))
                otherList.add(country);
        }
        // removeAll compares HashMaps by content, which drops from the second group every entry
        // already in the first.
        otherList.removeAll(newList);
        newList.addAll(otherList);
        filteredCountries = newList;
        // Must come after the field is reassigned, since getCount and getView read
        // filteredCountries when the list redraws.
        adapter.notifyDataSetChanged();
        filtering=false;
    }

    public void setListener(OnCountryCodeChosen listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_choosecountry);
        // The width is 90% of the screen. In landscape, where 90% of the width is more than 90% of
        // the height, it is 55% of the width instead. For example, 1920x1080 gives 1728 > 972, so
        // the width becomes 1056.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int width = (int) (screenWidth * 0.9);
        int height = (int) (screenHeight * 0.9);
        if (width > height)
            width = (int) (screenWidth * 0.55);

        if (getWindow() != null)
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The loading view is shown and the list hidden until showCountries swaps them.
        View loadingView = findViewById(R.id.ll_loading);
        loadingView.setVisibility(View.VISIBLE);
        findViewById(R.id.rel_country).setVisibility(View.GONE);
        ImageView imgSearch = findViewById(R.id.img_search);
        DrawableTintUtil.setTintedImage(activity, imgSearch, R.drawable.search, Color.parseColor("#606060"));

        // Runs on the shared thread pool, so the network load does not wait behind other
        // AsyncTasks on the default serial executor.
        new CountryLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private class CountryAdapter extends BaseAdapter {

        private final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        class ViewHolder {
            TextView countryCodeView;
        }


        @Override
        public int getCount() {

            return filteredCountries.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null and id 0 for every row. Selection is handled by a click listener on
            // each row, not through the ListView's item callbacks.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup parent) {
            final HashMap country;
            ViewHolder holder;

            // Inflates a row only when there is no recycled view; otherwise it reuses the
            // ViewHolder stored in the view's tag.
            if (v == null) {
                v = inflater.inflate(R.layout.b_countrycodes, parent, false);
                holder = new ViewHolder();
                holder.countryCodeView = v.findViewById(R.id.tv_country_code);


                v.setTag(holder);
            } else {

                holder = (ViewHolder) v.getTag();
            }
            country = (HashMap) filteredCountries.get(i);
            holder.countryCodeView.setText((String) country.get("full_name_code"));
            // The listener is set again on every bind because a recycled row must report the map
            // for its current position, which the final local country holds.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole map for the row, with all three keys, and then closes the
                    // dialog.
                    listener.onChoose(country);
                    dismiss();
                }

            });

            return v;
        }
    }
}
