/*
 * Shows a dialog listing countries fetched from the server, lets the user narrow the list by
 * typing, and hands the tapped country's map to a listener. onCreate sizes the window, shows the
 * loading panel and starts CountryLoader. The loader fills countries in the background, then on
 * the UI thread either installs the adapter and search watcher or shows an alert and dismisses.
 * filterCountries rebuilds filteredCountries from countries, and the adapter reads that list for
 * its count and rows. setOnCountryChoose must be called before any row is tapped, because each row
 * click calls the listener.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Helper;
import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util2.OnCountryCodeChosen;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class D_ChooseCountry extends Dialog {

	private Activity activity;
	Typeface fontTypeface;
	private boolean loggedIn;
	private ArrayList<HashMap<String, String>> countries, filteredCountries;
	private OnCountryCodeChosen countryListener;

	/**
	 * loggedIn selects which variant of the list the loader requests.
	 */
	D_ChooseCountry(Activity activity, boolean loggedIn) {
		super(activity);
		this.activity = activity;
		this.loggedIn = loggedIn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_choosecountry);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The width is 90% of the screen, or 55% when the 90% width exceeds the 90% height. For
		// example, on a 1920x1080 screen 1728 > 972, so the width becomes 1056.
		int width = (int) (metrics.widthPixels * 0.90);
		int height = (int) (metrics.heightPixels * 0.90);
		if (width > height)
			width = (int) (metrics.widthPixels * 0.55);
		if (getWindow() != null)
			getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The loading panel stays up and the list stays hidden until the loader succeeds; on
		// failure the dialog is dismissed instead.
		findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
		findViewById(R.id.rel_country).setVisibility(View.GONE);

		fontTypeface = AppUtils.getFontTypeFace(activity);
		((TextView) findViewById(R.id.tv_title)).setTypeface(fontTypeface);
		ImageView img_search = findViewById(R.id.img_search);

		Helper.setImageDrawableByColor(activity, img_search, R.drawable.search, Color.parseColor("#606060"));

		// Runs on the thread pool rather than the default serial executor, so the load does not
		// queue behind other AsyncTasks.
		new CountryLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Set by the text watcher before calling filterCountries and reset at its end, so a text
	 * change arriving while a pass is running is skipped.
	 */
	private boolean filtering = false;

	/**
	 * Reads filteredCountries directly, so its count and rows follow whichever list
	 * filterCountries last assigned.
	 */
	private class CountryListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		Typeface fontTypeface;

		CountryListAdapter() {
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fontTypeface = AppUtils.getFontTypeFace(activity);
		}

		@Override
		public int getCount() {
			return filteredCountries.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its cached holder so findViewById runs only when a row
			// is first inflated.
			CountryViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.b_countrycodes, parent, false);
				holder = new CountryViewHolder();
				holder.codeView = convertView.findViewById(R.id.tv_country_code);
				convertView.setTag(holder);
			} else {
				holder = (CountryViewHolder) convertView.getTag();
			}
			final HashMap<String, String> country = filteredCountries.get(position);
			holder.codeView.setText(country.get("full_name_code"));
			holder.codeView.setTypeface(fontTypeface);
			// The listener is set again on every bind because a recycled row may now show a
			// different country. The click passes the map holding full_name_code, short_name_code
			// and code.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					countryListener.onChoose(country);
					dismiss();
				}
			});
			return convertView;
		}

		class CountryViewHolder {
			TextView codeView;
		}

	}

	private class CountryLoader extends AsyncTask<String, Void, String> {

		boolean success = true;
		String message;

		@Override
		protected String doInBackground(String... args) {
			// A fresh list is created on each run, so a reload never appends to an earlier result.
			countries = new ArrayList<>();
			try {
				// The last path segment becomes 1 when logged in and 0 otherwise.
				JSONObject object = JSONParser.get(loggedIn ? "https://api.cookbook.example/310/user/country-list/@login".replace("@login", "1") : "https://api.cookbook.example/310/user/country-list/@login".replace("@login", "0"), null, true, activity);
				int i = object.getInt("success");
				if (i == 1) {
					JSONArray array = object.getJSONArray("countries");
					for (int j = 0; j < array.length(); j++) {
						JSONObject entry = array.getJSONObject(j);
						HashMap<String, String> map = new HashMap<>();
						map.put("full_name_code", entry.getString("full_name_code"));
						map.put("short_name_code", entry.getString("short_name_code"));
						// The numeric code is stored as text, so an int 44 becomes "44".
						map.put("code", "" + entry.getInt("code"));
						countries.add(map);
					}
				} else {
					// Any success value other than 1 counts as failure, and the server's message
					// is kept for onPostExecute to show.
					success = false;
					message = object.getString("message");
				}
			} catch (Exception e) {
				Logger.logSilently(e);
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (success) {
				try {
					// Both fields start as the same list object. filterCountries only assigns new
					// lists and never mutates countries, so the full list stays intact.
					filteredCountries = countries;
					final CountryListAdapter adapter = new CountryListAdapter();
					((ListView) findViewById(R.id.listview)).setAdapter(adapter);
					((EditText) findViewById(R.id.search_et_term)).addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (filtering) {
								return;
							}
							filtering = true;
							filterCountries(adapter, s.toString());
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					findViewById(R.id.rel_country).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_loading).setVisibility(View.GONE);
				} catch (Exception e) {
					Logger.logSilently(e);
				}
			} else {
				// A fixed fallback message is used when the server gave none or an exception
				// occurred.
				if (message == null)
					message = "مشکلی پیش آمده است، دوباره امتحان کنید";
				Alerts.show(activity, message);
				dismiss();
			}
		}

	}

	// Matches by prefix first, then by any other occurrence of the text
	private void filterCountries(CountryListAdapter adapter, String text) {
		// With text "an", "Andorra" lands in test1 through the prefix pass and "Japan" only in
		// test2, so Andorra is listed first. Empty text matches every prefix, which restores the
		// full list in its original order.
		ArrayList<HashMap<String, String>> test1 = new ArrayList<>();
		ArrayList<HashMap<String, String>> test2 = new ArrayList<>();
		for (int i = 0; i < countries.size(); i++) {
			HashMap<String, String> element = countries.get(i);
			// Both sides are lowercased, so matching ignores case.
			if (element.get("full_name_code").toLowerCase().startsWith(text.toLowerCase())) {
				test1.add(element);
			}
		}
		for (int i = 0; i < countries.size(); i++) {
			HashMap<String, String> element = countries.get(i);
			if (element.get("full_name_code").toLowerCase().contains(text.toLowerCase())) {
				test2.add(element);
			}
		}

		// removeAll compares HashMaps by content, which drops prefix matches from the second list
		// so no country appears twice.
		test2.removeAll(test1);
		test1.addAll(test2);

		filteredCountries = test1;
		// The adapter is notified only after the new list is assigned, so getCount and getView see
		// the filtered result.
		adapter.notifyDataSetChanged();
		filtering = false;
	}

	public void setOnCountryChoose(OnCountryCodeChosen countryListener) {
		this.countryListener = countryListener;
	}

}
