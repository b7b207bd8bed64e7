/*
 * Lets the recipe-submission screen pick categories from the local category database. onCreate
 * sizes the window, wires the confirm and cancel buttons, then starts CategoryLoader. On a pool
 * thread the loader builds a flat list in categories, with each top-level header row followed by
 * its children, and fills the checked map keyed by category id. CategoryAdapter draws that list
 * and keeps checked in step with the check boxes. Confirm reads the map, hands the chosen ids and
 * names back through updateCategories and closes, but only once the loader has set the adapter.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.LocalDatabase;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_Recipe_Send;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Splash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class D_ChooseCategory extends Dialog {
	private Ac_Recipe_Send recipe;
	private HashMap<String, Boolean> checked;
	Typeface typeface;
	private ArrayList<HashMap<String, String>> categories;
	private ArrayList<String> preselected;

	/**
	 * Copies the preselected ids into a new list, so later changes to the caller's list do not
	 * alter which boxes start checked.
	 */
	public D_ChooseCategory(Ac_Recipe_Send recipe, ArrayList<String> preselected) {
		super(recipe);
		this.recipe = recipe;
		this.preselected = new ArrayList<>();
		this.preselected.addAll(preselected);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_addtoshopping);

		// Width is 90% of the screen, cut to 55% in landscape. On 1920x1080, 0.9 gives w=1728 and
		// h=972, so w becomes 1056. In portrait on 1080x1920, w stays 972. Height wraps the
		// content.
		DisplayMetrics dm = recipe.getResources().getDisplayMetrics();
		int w = (int) (0.9 * dm.widthPixels);
		int h = (int) (0.9 * dm.heightPixels);
		if (w > h)
			w = (int) (0.55 * dm.widthPixels);
		if (getWindow() != null)
			getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);

		typeface = AppUtils.getFontTypeFace(recipe);
		checked = new HashMap<String, Boolean>();
		TextView tv_title = findViewById(R.id.tv_title);
		tv_title.setTypeface(typeface);
		// A non-empty preselection means the dialog edits earlier choices, so it shows a different
		// title.
		if (preselected.size() > 0)
			tv_title.setText("ویرایش دسته بندی");
		else
			tv_title.setText("انتخاب دسته بندی");

		TextView tv_add = findViewById(R.id.tv_shoppingcart_add);
		tv_add.setTypeface(typeface);
		tv_add.setText("تایید");
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ArrayList<String> cat_ids = new ArrayList<String>();
				ArrayList<String> cat_names = new ArrayList<String>();
				// No adapter means the loader has not finished or has failed, so checked may not
				// be filled and the click is ignored.
				if (((ListView) findViewById(R.id.listview_shoppingcart)).getAdapter() == null)
					return;
				// Only rows whose parent_id is not "0" count. Header rows never have a check box,
				// while a childless top category takes part through its copy, whose parent_id
				// equals its own id.
				for (int i = 0; i < categories.size(); i++)
					if (checked.get(categories.get(i).get("id")) && !(categories.get(i).get("parent_id")).equals("0")){
						cat_ids.add(categories.get(i).get("id"));
						cat_names.add(categories.get(i).get("name"));
					}

				recipe.updateCategories(cat_ids, cat_names);
				dismiss();
			}
		});
		TextView tv_view = findViewById(R.id.tv_shoppingcart_seeshoplist);
		tv_view.setTypeface(typeface);
		// The shared layout's third button has no use in this dialog.
		tv_view.setVisibility(View.GONE);
		TextView tv_cancel = findViewById(R.id.tv_shoppingcart_cancel);
		tv_cancel.setTypeface(typeface);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		new CategoryLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs the database reads off the UI thread. Any exception while building the list sets
	 * succeeded to false, so showList reports a problem instead of showing the list.
	 */
	private class CategoryLoader extends AsyncTask<String, Void, String> {
		boolean succeeded = true;
		protected String doInBackground(String... params) {
			categories = new ArrayList<HashMap<String, String>>();
			try {
				LocalDatabase db = new LocalDatabase(recipe);
				ArrayList<HashMap<String, String>> cats = db.getSubCategories("0"); // top categories
				for (int i = 0; i < cats.size(); i++){
					// Top categories of type "2" are skipped together with all their children.
					if((cats.get(i).get("type")).equals("2")){
						continue;
					}
					categories.add(cats.get(i));
					ArrayList<HashMap<String, String>> sub_cats = db.getSubCategories(cats.get(i).get("id"));
					if (sub_cats.size() > 0){
						// Children are ordered by numeric list_order. For example, orders "3" and
						// "1" compare as 2, so "1" goes first. A missing or non-numeric value
						// compares as equal, and because Collections.sort is stable such rows keep
						// their database order.
						Collections.sort(sub_cats, new Comparator<HashMap<String, String>>(){
							@Override
							public int compare(HashMap<String, String> categories1, HashMap<String, String> categories2) {
								try {
									return Integer.parseInt(categories1.get("list_order")) - Integer.parseInt(categories2.get("list_order"));
								} catch (Exception e) {
									return 0;
								}
							}
						});
						categories.addAll(sub_cats); // second level categories
					}else{
						// a category without children is also listed as its own selectable entry
						HashMap<String, String> modifiedcat = new HashMap<String, String>();
						modifiedcat.putAll(cats.get(i));
						modifiedcat.put("parent_id", modifiedcat.get("id"));
						categories.add(modifiedcat);
					}
				}
				db.close();
				// Every listed id starts false, so the unboxing checked.get calls in the adapter
				// and in confirm always find a value. Preselected ids are then set to true,
				// including any id absent from the list, which is stored but never shown or
				// returned.
				for (int i = 0; i < categories.size(); i++)
					checked.put((categories.get(i)).get("id"), false);
				for (int i = 0; i < preselected.size(); i++)
					checked.put(preselected.get(i), true);
			} catch (Exception e) {
				succeeded = false;
			}
			return null;
		}

		protected void onPostExecute(String results) {
			showList(results);
		}

		protected void showList(String results) {
			// On failure no adapter is set, so confirm stays inert while Splash.showProblem
			// reports the error.
			if (succeeded)
				((ListView) findViewById(R.id.listview_shoppingcart)).setAdapter(new CategoryAdapter());
			else
				Splash.showProblem(recipe);
		}
	}

	private class CategoryAdapter extends BaseAdapter {

		private LayoutInflater inflater = (LayoutInflater) recipe.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		CategoryAdapter() {

		}

		@Override
		public int getCount() {
			return categories.size();
		}

		/**
		 * getItem returns null and getItemId returns 0, so rows are found only by their position
		 * in categories.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RowHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.b_ingredients_chk, parent, false);
				holder = new RowHolder();
				holder.nameView = convertView.findViewById(R.id.tv_ingredient_name);
				holder.amountView = convertView.findViewById(R.id.tv_ingredient_amount);
				holder.checkBox = convertView.findViewById(R.id.checkBox1);
				holder.container = convertView.findViewById(R.id.ll_ingredient_item);
				convertView.setTag(holder);
			} else {
				holder = (RowHolder) convertView.getTag();
			}

			final HashMap<String, String> item = categories.get(position);
			holder.nameView.setText(item.get("name"));
			holder.amountView.setVisibility(View.GONE);
			// The listener is replaced before setChecked. On a recycled row, the change callback
			// then writes this row's own value under this item's id, not under the id of the item
			// the view showed before.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					checked.put(item.get("id"), arg1);
				}
			});
			holder.checkBox.setChecked(checked.get(item.get("id")));
			// Rows with parent_id "0" are bold, centred headers with no check box and no click
			// action. The others are plain and right-aligned, and they toggle on a tap anywhere in
			// the row.
			if (!(item.get("parent_id")).equals("0")) {
				holder.nameView.setTypeface(typeface, Typeface.NORMAL);
				holder.nameView.setGravity(Gravity.RIGHT);
				holder.nameView.setPadding(0, 0, 0, 0);
				holder.checkBox.setVisibility(View.VISIBLE);
				final RowHolder holder2 = holder;
				holder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The map is written first; setChecked then fires the listener above,
						// which writes the same new value again.
						checked.put(item.get("id"), !holder2.checkBox.isChecked());
						holder2.checkBox.setChecked(!holder2.checkBox.isChecked());
					}
				});
			} else {
				holder.nameView.setTypeface(typeface, Typeface.BOLD);
				holder.nameView.setGravity(Gravity.CENTER);
				holder.nameView.setPadding(0, 15, 5, 0);
				holder.checkBox.setVisibility(View.GONE);
				holder.container.setOnClickListener(null);
			}
			return (convertView);
		}

		class RowHolder {
			TextView nameView;
			TextView amountView;
			public CheckBox checkBox;
			View container;
		}
	}
}
