/*
 * Builds the app's home screen as a category grid with server-driven feature cards between its
 * rows. onCreate sets the font and sliding menu, starts StartupTask, and runs one-time steps
 * driven by flags in the "firstTime" preferences: the changes dialog, install logging and the
 * welcome dialog. buildLayout turns the categories list into weighted horizontal rows. It puts a
 * hidden vertical container before each row and one more after the last, and keeps these in
 * layouts. showFeatures later fills those containers by index, choosing one of three card builders
 * per feature, so buildLayout must run first. Cards and category tiles open other screens through
 * listener classes, and openActivity starts an activity from a class name plus a string of typed
 * extras.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.ChangeLog;
import ir.zendatia.papillon.papillonchef.dialogs.D_Message;
import ir.zendatia.papillon.papillonchef.util3.GeneralInfo;

public class Ac_Page1 extends Activity {

	/**
	 * typeface and slidingMenu are set before anything else because the tile builders read
	 * typeface and the back and menu handlers use slidingMenu.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_page1);

		typeface = AppUtils.getFontTypeFace(getApplicationContext());
		initSlidingMenu();

		// Below API 11 executeOnExecutor does not exist. From API 11 on, plain execute() runs
		// tasks one at a time on a shared serial thread, so the thread pool lets this task run
		// alongside the others started here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new StartupTask(this).execute();
		} else {
			new StartupTask(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}

		TextView tv_title = findViewById(R.id.tv_title);
		tv_title.setTypeface(typeface);

		// Every flag in this file defaults to true when missing, so the first read sees true and
		// the code then writes false. Each one-time step therefore fires only once per key.
		SharedPreferences shf = getSharedPreferences("firstTime", 0);
		SharedPreferences.Editor editor;
		// The key includes AppConfig.version, so a new version value makes the key missing again
		// and the changes dialog shows once more. It also resets "lastTime_checked" in "myItems"
		// to "0,0".
		if (shf.getBoolean("changes_" + AppConfig.version, true)) {
			editor = shf.edit();
			editor.putBoolean("changes_" + AppConfig.version, false);
			editor.commit();
			showChangesDialog();

			SharedPreferences shfist = getApplicationContext()
					.getSharedPreferences("myItems", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = shfist.edit();
			editor1.putString("lastTime_checked", "0,0");
			editor1.commit();
		}

		// Install logging runs only when online. If the device is offline, no flag changes, so the
		// attempt repeats on a later online start.
		if (NetworkUtils.isOnline(getApplicationContext()))
			if (shf.getBoolean("isItF_users", true)) {
				if (NetworkUtils.isOnline(getApplicationContext()))
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						new MP.InstallLogTask(Ac_Page1.this, 1).execute();
					} else {
						new MP.InstallLogTask(Ac_Page1.this, 1)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR);
					}
				editor = shf.edit();
				editor.putBoolean("isItF_users", false);
				editor.putBoolean("updated_users" + AppConfig.version, false);
				editor.commit();
			} else if (shf.getBoolean("updated_users" + AppConfig.version, true)) {
				if (NetworkUtils.isOnline(getApplicationContext()))
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						new MP.InstallLogTask(Ac_Page1.this, 0).execute();
					} else {
						new MP.InstallLogTask(Ac_Page1.this, 0)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR);
					}
				editor = shf.edit();
				editor.putBoolean("updated_users" + AppConfig.version, false);
				editor.commit();
			}

		View rel_refresh = findViewById(R.id.rel_acbar_refresh);
		rel_refresh.setOnClickListener(new RefreshClickListener(this));

		// When shouldHideBazaar is true, the action-bar button is removed from layout and gets no
		// click listener.
		if (!Ac_Splash.shouldHideBazaar(getApplicationContext())) {
			View rel_bazaar = findViewById(R.id.rel_acbar_bazaar);
			rel_bazaar.setOnClickListener(new BazaarClickListener(this));
		} else {
			findViewById(R.id.rel_acbar_bazaar).setVisibility(View.GONE);
		}

		// The welcome dialog shows once. ColorDrawable(0) is fully transparent, so only the
		// dialog's own layout is drawn.
		if (shf.getBoolean("showedWelcome", true)) {
			editor = shf.edit();
			editor.putBoolean("showedWelcome", false);
			editor.commit();

			WelcomeDialog wd = new WelcomeDialog(this);
			wd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			wd.show();
		}

		// Play services registration
		if (isPlayServicesAvailable()) {
			playServicesClient = GoogleCloudMessaging.getInstance(this);

			// An empty saved token triggers loadDefaults. A non-empty token skips it.
			String regid = MyFirebaseMessagingService.getSavedToken(getApplicationContext());
			Log.i("tag", regid);
			if (regid.isEmpty()) {
				loadDefaults();
			}
		} else {
			Log.i("tag", "No valid Google Play Services APK found.");
		}
	}

	// google play services
	GoogleCloudMessaging playServicesClient;
	String senderId = "YOUR_SENDER_ID";

	AtomicInteger counter = new AtomicInteger();

	/**
	 * Returns true only for result code 0, the success code. Any other code returns false, and it
	 * is logged only when the error is not user-recoverable; no resolution dialog is shown.
	 */
	private boolean isPlayServicesAvailable() {
		// Check that Google Play services is available
		int resultCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// If Google Play services is available (0 means success)
		if (resultCode == 0) {
			return true;
		} else {
			if (!com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i("tag", "This device is not supported.");
			}
			return false;
		}
	}

	/**
	 * Converts a dp value to pixels by multiplying by screen density and truncating. Example:
	 * density 2.75 gives dp(3) = 8, because 8.25 is truncated.
	 */
	public int dp(int pixel) {
		Resources r = getResources();
		return (int) (pixel * r.getDisplayMetrics().density);
	}

	/**
	 * Shows the change log text for this build in a D_Message dialog with a transparent window
	 * background.
	 */
	private void showChangesDialog() {
		D_Message cd = new D_Message(this, ChangeLog.majorVersionChanges(this), "آخرین تغییرات", true);
		cd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		cd.show();
	}

	/*********************************** Global Var *************************************/
	Typeface typeface;
	/**
	 * Must hold HashMaps whose "name" and "id" values are Strings before buildLayout runs.
	 * addCategory and addWideCategory cast these values directly.
	 */
	ArrayList categories;
	LocalDatabase foodDatabase;
	/**
	 * Used as the pixel base for the width of the right-side image in food and pictext cards.
	 */
	int screenWidth;
	/*********************************** Sliding menu *************************************/
	SlidingMenu slidingMenu;
	SlidingMenuHelper slidingMenuHelper;

	/**
	 * Must run before any back or menu key press, because onBackPressed and onMenuOpened
	 * dereference slidingMenu without a null check.
	 */
	private void initSlidingMenu() {
		slidingMenuHelper = new SlidingMenuHelper(this);
		slidingMenu = slidingMenuHelper.createMenu();
		View menuLogo = findViewById(R.id.menuLogo);
		menuLogo.setOnClickListener(new MenuLogoClickListener(this));
	}

	/**
	 * The hardware menu key toggles the sliding menu. Returning false stops the system options
	 * menu from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		slidingMenu.toggle(true);
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back shows the exit dialog only when slidingMenu.isMenuShowing() is false. Otherwise it calls
		// slidingMenu.toggle(true) instead.
		if (!slidingMenu.isMenuShowing()) {
			showExitDialog();
		} else {
			slidingMenu.toggle(true);
		}
	}

	/**
	 * Refreshes the sliding menu each time the activity comes back to the foreground. The null
	 * check covers a call before initSlidingMenu has run.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (slidingMenuHelper != null)
			slidingMenuHelper.refresh();
	}

	/*********************************** layout maker *************************************/
	ArrayList layouts;

	/**
	 * Loads page num through LoadPageTask off the UI thread, using the same API-level executor
	 * choice as onCreate.
	 */
	public void loadPage(int num) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new LoadPageTask(Ac_Page1.this, num).execute();
		} else {
			new LoadPageTask(Ac_Page1.this, num).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Each outer pass adds one hidden container, then one horizontal row whose weight sum equals
	 * columns. The inner loop advances i, so each row consumes as many categories as fit. layouts
	 * therefore holds one container per row plus a final one, and index k in layouts is the
	 * container just above row k.
	 */
	public void buildLayout(int columns) {

		LinearLayout ll_page = findViewById(R.id.ll_page1);
		LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout.LayoutParams pars;
		LinearLayout ll;
		layouts = new ArrayList();

		LinearLayout l0;
		// the inner loop advances i, one row per pass
		for (int i = 0; i < categories.size();) {

			l0 = createRowLayout(i);
			layouts.add(l0);
			ll_page.addView(l0);

			ll = new LinearLayout(Ac_Page1.this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			pars = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pars.setMargins(dp(3), dp(5), dp(3), dp(1));

			ll.setWeightSum(columns);
			ll.setLayoutParams(pars);
			// Example with columns 4: j=0 puts category 0 at weight 1. j=1 puts wide category 1 at
			// weight 2 and bumps j to 2. The loop step makes j=3, which puts category 2. The row
			// weights total 4, and the next row starts at category 3.
			for (int j = 0; j < columns && i < categories.size(); j++, i++) {
				switch (columns) {
				case 3:
				case 4:
				case 6:
					// A wide tile uses two columns of weight, so j is advanced once more here to
					// keep the row's weights within columns. Wide indexes are 1 and 12 for 3, 4 or
					// 6 columns, and 1, 4 and 6 for 5 columns. Any other column count makes no
					// tile wide.
					if (i == 1 || i == 12) {
						addWideCategory(inf, i, ll);
						j++;
					} else {
						addCategory(inf, i, ll);
					}
					break;
				case 5:
					if (i == 1 || i == 4 || i == 6) {
						addWideCategory(inf, i, ll);
						j++;
					} else {
						addCategory(inf, i, ll);
					}
					break;
				default:
					addCategory(inf, i, ll);
					break;
				}
			}
			ll_page.addView(ll);
		}

		// Passing 100 selects top-only margins for the container after the last row. This
		// container is the one showFeatures uses for pnum "100".
		l0 = createRowLayout(100);
		layouts.add(l0);
		ll_page.addView(l0);
	}

	/**
	 * Inflates one tile at weight 1 and loads its picture from assets/imgs/c<id>.jpg, showing
	 * defpic both while loading and on failure. The click listener gets the category's list index,
	 * not its id.
	 */
	private void addCategory(LayoutInflater inf, int i, LinearLayout ll) {
		View view;
		LinearLayout.LayoutParams pars;
		RelativeLayout rel;
		TextView tv;
		CSIMG img;

		view = inf.inflate(R.layout.b_cats, null);
		pars = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		view.setLayoutParams(pars);

		tv = view.findViewById(R.id.cats_title);
		tv.setText((String) ((HashMap) categories.get(i)).get("name"));
		tv.setTypeface(typeface);

		img = view.findViewById(R.id.cats_img);
		String url = "file:///android_asset/imgs/c"
				+ (String) ((HashMap) categories.get(i)).get("id") + ".jpg";
		Picasso.with(getApplicationContext()).load(url)
				.placeholder(R.drawable.defpic).error(R.drawable.defpic).into(img);

		rel = view.findViewById(R.id.cats_rel);
		rel.setOnClickListener(new CategoryClickListener(this, i));
		ll.addView(view);
	}

	/**
	 * Same as addCategory but at weight 2, with a second image beside the category picture. The
	 * second asset is picked by list index. An index outside the switch leaves pic at 0 and loads
	 * c0.jpg.
	 */
	private void addWideCategory(LayoutInflater inf, int i, LinearLayout ll) {
		View view;
		LinearLayout.LayoutParams pars;
		RelativeLayout rel;
		TextView tv;
		CSIMG img;

		view = inf.inflate(R.layout.b_cats2, null);
		pars = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
		view.setLayoutParams(pars);

		tv = view.findViewById(R.id.cats_title);
		tv.setText((String) ((HashMap) categories.get(i)).get("name"));
		tv.setTypeface(typeface);

		img = view.findViewById(R.id.cats_img);
		String url = "file:///android_asset/imgs/c"
				+ (String) ((HashMap) categories.get(i)).get("id") + ".jpg";
		Picasso.with(getApplicationContext()).load(url)
				.placeholder(R.drawable.defpic).error(R.drawable.defpic).into(img);

		img = view.findViewById(R.id.cats_img2);
		int pic = 0;
		switch (i) {
		case 1:
			pic = 25;
			break;
		case 4:
			pic = 32;
			break;
		case 6:
			pic = 35;
			break;
		case 12:
			pic = 48;
			break;
		}
		Picasso.with(getApplicationContext()).load("file:///android_asset/imgs/c" + pic + ".jpg")
				.placeholder(R.drawable.defpic).error(R.drawable.defpic).into(img);

		rel = view.findViewById(R.id.cats_rel);
		rel.setOnClickListener(new CategoryClickListener(this, i));
		ll.addView(view);
	}

	/**
	 * Containers start as GONE and take no space until showFeatures adds a card and makes them
	 * visible. i is the first category index of the row that follows. 0 gives bottom-only margins,
	 * 100 gives top-only margins, and anything else gives both.
	 */
	private LinearLayout createRowLayout(int i) {
		LinearLayout l0 = new LinearLayout(Ac_Page1.this);
		l0.setOrientation(LinearLayout.VERTICAL);
		l0.setVisibility(View.GONE);
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (i == 0) {
			pars.setMargins(0, 0, 0, dp(1));
		} else if (i == 100) {
			pars.setMargins(0, dp(5), 0, 0);
		} else {
			pars.setMargins(0, dp(5), 0, dp(1));
		}
		l0.setLayoutParams(pars);
		return l0;
	}

	/***************************************** other ********************************************/
	private void showExitDialog() {
		// Reads "UI_Properties". When showExitDialog is missing it counts as true and the dialog
		// appears. The checkbox view is added only when showExitCheckBox is stored as true, and
		// its listener receives the preferences.
		SharedPreferences shf = getSharedPreferences("UI_Properties", 0);

		if (shf.getBoolean("showExitDialog", true)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(Ac_Page1.this);
			alert.setTitle("خروج از برنامه");
			if (shf.getBoolean("showExitCheckBox", false)) {
				View view = View.inflate(getApplicationContext(),
						R.layout.b_dlg_exit, null);
				alert.setView(view);

				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkBox_showExit);
				checkBox.setOnCheckedChangeListener(new ExitCheckBoxListener(
						this, shf));
			}
			alert.setIcon(R.drawable.ic_launcher);
			alert.setPositiveButton("خروج", new ExitPositiveListener(this));
			alert.setNegativeButton("انصراف", new ExitNegativeListener(this));
			alert.setNeutralButton("نظر دهید", new ExitNeutralListener(this,
					shf));
			alert.show();
		} else {
			// Without the dialog, the app's launch activity is restarted with
			// FLAG_ACTIVITY_CLEAR_TOP and an "exit" extra set to true. This activity then
			// finishes.
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bu = new Bundle();
			bu.putBoolean("exit", true);
			i.putExtras(bu);
			startActivity(i);

			this.finish();
		}
	}

	/************************************ Features view maker ******************************************/
	public static String toJsonString(ArrayList<HashMap<String, String>> array) {
		// Turns each map into a JSONObject with the same string keys and values, and returns the
		// array's text. An empty list gives "[]". A put that throws is printed, and only that key
		// is skipped.
		JSONArray jsonArray = new JSONArray();
		for (HashMap<String, String> map : array) {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, String> mapEntry : map.entrySet()) {
				String key = mapEntry.getKey();
				Object val = mapEntry.getValue();
				try {
					json.put(key, val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			jsonArray.put(json);
		}
		return jsonArray.toString();
	}

	/**
	 * The clearing loop runs outside the try, so layouts must already exist from buildLayout.
	 * Containers are emptied but keep their current visibility.
	 */
	public void showFeatures(ArrayList<HashMap<String, String>> Features,
			int columns, boolean saveFile) {

		View view = null;
		LinearLayout pageC;
		for (int i = 0; i < layouts.size(); i++) {
			if (((LinearLayout) layouts.get(i)).getChildCount() > 0) {
				((LinearLayout) layouts.get(i)).removeAllViews();
			}
		}
		int pageN;
		// Example with 4 rows, so layouts has size 5. pnum "2" puts the card above row 2. pnum
		// "100" puts it in container 4, below all rows. pnum "7" matches neither branch and is
		// skipped.
		for (int i = 0; i < Features.size(); i++) {
			// Any exception in this block, such as a non-numeric pnum, a missing key, a negative
			// index or a bad color, drops only this feature and moves on to the next one.
			try {
				pageN = Integer.parseInt((String) Features.get(i).get("pnum"));

				if (pageN < layouts.size()) {

					// "types" picks the card builder: "food" gives a recipe strip, "pictext" gives
					// a text-and-picture card, and any other value gives the generic image card.
					if (((String) ((HashMap<String, String>) Features.get(i))
							.get("types")).equals("food")) {
						view = createFoodFeatureView(Features.get(i), columns);
					} else if (((String) ((HashMap<String, String>) Features
							.get(i)).get("types")).equals("pictext")) {
						view = createPicTextFeatureView(Features.get(i),
								columns);
					} else {
						view = createFeatureView(Features.get(i));
					}

					pageC = (LinearLayout) layouts.get(pageN);
					pageC.addView(view);
					pageC.setVisibility(View.VISIBLE);
				} else if (pageN == 100) {

					if (((String) ((HashMap<String, String>) Features.get(i))
							.get("types")).equals("food")) {
						view = createFoodFeatureView(Features.get(i), columns);
					} else if (((String) ((HashMap<String, String>) Features
							.get(i)).get("types")).equals("pictext")) {
						view = createPicTextFeatureView(Features.get(i),
								columns);
					} else {
						view = createFeatureView(Features.get(i));
					}

					pageC = (LinearLayout) layouts.get(layouts.size() - 1);
					pageC.addView(view);
					pageC.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}
		// When saveFile is true, the same list is passed to SaveFeaturesTask after the cards are
		// built.
		if (saveFile) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new SaveFeaturesTask(Ac_Page1.this, Features).execute();
			} else {
				new SaveFeaturesTask(Ac_Page1.this, Features)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Reads img_grav, img, title, textcolor, stitle, stextcolor, text_grav, bkcol, textrel_grav
	 * and typeo as Strings. A missing key throws here and is caught in showFeatures. Colors are
	 * hex without '#', so "FF0000" becomes "#FF0000", and a malformed value makes parseColor
	 * throw.
	 */
	private View createFeatureView(HashMap features) {
		Resources r = getResources();
		int txtMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
		int txtMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());

		LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View featureView = inf.inflate(R.layout.b_feature, null);

		TextView main_title = (TextView) featureView
				.findViewById(R.id.tv_feature_title);
		TextView sub_title = (TextView) featureView
				.findViewById(R.id.tv_feature_stitle);
		ImageView img_feature = (ImageView) featureView
				.findViewById(R.id.img_feature);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Image gravity codes are "c", "r" and "l". Any other value, including empty, centers the
		// image.
		if (((String) features.get("img_grav")).equals("c")) {
			params.gravity = Gravity.CENTER;
		} else if (((String) features.get("img_grav")).equals("r")) {
			params.gravity = Gravity.RIGHT;
		} else if (((String) features.get("img_grav")).equals("l")) {
			params.gravity = Gravity.LEFT;
		} else {
			params.gravity = Gravity.CENTER;
		}
		img_feature.setLayoutParams(params);

		Picasso.with(getApplicationContext()).load(((String) features.get("img")))
				.placeholder(R.drawable.blank).error(R.drawable.blank).into(img_feature);

		main_title.setText((String) features.get("title"));
		main_title.setTypeface(typeface, Typeface.BOLD);

		String txtcol = (String) features.get("textcolor");
		if (!txtcol.equals(""))
			main_title.setTextColor(Color.parseColor("#" + txtcol));

		// An empty stitle hides the subtitle entirely, so stextcolor is read only when a subtitle
		// is shown.
		if (!((String) features.get("stitle")).equals("")) {
			sub_title.setVisibility(View.VISIBLE);
			sub_title.setText((String) features.get("stitle"));
			sub_title.setTypeface(typeface);

			String txtcol2 = (String) features.get("stextcolor");
			if (!txtcol2.equals(""))
				sub_title.setTextColor(Color.parseColor("#" + txtcol2));
		} else {
			sub_title.setVisibility(View.GONE);
		}

		String txtgrv = (String) features.get("text_grav");
		// An empty text_grav leaves both titles at their layout gravity. An unknown non-empty code
		// centers them.
		if (!txtgrv.equals("")) {
			if (txtgrv.equals("c")) {
				main_title.setGravity(Gravity.CENTER);
				sub_title.setGravity(Gravity.CENTER);
			} else if (txtgrv.equals("r")) {
				main_title.setGravity(Gravity.RIGHT);
				sub_title.setGravity(Gravity.RIGHT);
			} else if (txtgrv.equals("l")) {
				main_title.setGravity(Gravity.LEFT);
				sub_title.setGravity(Gravity.LEFT);
			} else {
				main_title.setGravity(Gravity.CENTER);
				sub_title.setGravity(Gravity.CENTER);
			}
		}

		FrameLayout fr = ((FrameLayout) featureView
				.findViewById(R.id.fr_feature));
		String bkcol = (String) features.get("bkcol");
		if (!bkcol.equals(""))
			fr.setBackgroundColor(Color.parseColor("#" + bkcol));

		FrameLayout.LayoutParams txtBoolE = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		String txtrgrv = (String) features.get("textrel_grav");
		// Text block gravity codes are "b", "c" and "t", and an unknown code falls back to bottom.
		// An empty value sets no gravity, so the FrameLayout default applies. The margins of 15dp
		// left and right and 8dp top and bottom are applied either way.
		if (!txtrgrv.equals("")) {
			if (txtrgrv.equals("b")) {
				txtBoolE.gravity = Gravity.BOTTOM;
			} else if (txtrgrv.equals("c")) {
				txtBoolE.gravity = Gravity.CENTER;
			} else if (txtrgrv.equals("t")) {
				txtBoolE.gravity = Gravity.TOP;
			} else {
				txtBoolE.gravity = Gravity.BOTTOM;
			}
		}
		txtBoolE.setMargins(txtMarginLeft, txtMargin, txtMarginLeft, txtMargin);
		RelativeLayout txtrel = (RelativeLayout) featureView
				.findViewById(R.id.textrel);
		txtrel.setLayoutParams(txtBoolE);

		// typeo chooses the click behavior. Unmatched values fall back to
		// DefaultFeatureClickListener.
		String typeo = (String) features.get("typeo");
		if (typeo.equals("class")) {
			fr.setOnClickListener(new ClassFeatureClickListener(this, features));
		} else if (typeo.equals("url")) {
			fr.setOnClickListener(new UrlFeatureClickListener(this, features));
		} else if (typeo.equals("market")) {
			fr.setOnClickListener(new MarketFeatureClickListener(this,
					features));
		} else if (typeo.equals("comment")) {
			fr.setOnClickListener(new CommentFeatureClickListener(this,
					features));
		} else {
			fr.setOnClickListener(new DefaultFeatureClickListener(this,
					features));
		}
		return featureView;
	}

	private View createFoodFeatureView(HashMap features, int columns) {

		Resources r = getResources();
		int txtMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
		int txtMarginLeft = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());

		LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View featureFood = inf.inflate(R.layout.b_feature_food, null);

		// Up to columns minus 2 recipes are shown, with at least 1. Example: 4 columns show 2
		// foods, and 2 or 3 columns show 1.
		int fooditems = columns - 2;
		if (fooditems < 1)
			fooditems = 1;

		String[] foods;
		// extras2 lists recipe ids separated by '#' when one is present, otherwise by ','.
		// Example: "12#40#7" gives three ids. An empty extras2 still yields one empty id.
		if (((String) features.get("extras2")).contains("#")) {
			foods = ((String) features.get("extras2")).split("#");
		} else {
			foods = ((String) features.get("extras2")).split(",");
		}

		ArrayList<HashMap<String, String>> specs = new ArrayList<HashMap<String, String>>();
		// The database is opened for each card and closed once the needed recipes have been read.
		LocalDatabase db = new LocalDatabase(getApplicationContext());

		for (int i = 0; i < foods.length && i < fooditems; i++) {
			specs.add(db.getRecipe(foods[i]));
		}
		db.close();

		LinearLayout header;
		View specFood;
		LinearLayout.LayoutParams pars, p;
		TextView tv;
		CSIMG img;
		RelativeLayout rel;

		header = featureFood.findViewById(R.id.feature_foods);
		pars = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pars.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		pars.setMargins(dp(10), 0, 0, 0);

		header.setWeightSum(columns);
		header.setLayoutParams(pars);

		// Recipes are added in reverse order, so in this left-to-right strip the first listed
		// recipe ends up rightmost.
		for (int i = specs.size() - 1; i >= 0; i--) {
			specFood = inf.inflate(R.layout.b_specfood, null);
			p = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			specFood.setLayoutParams(p);

			tv = specFood.findViewById(R.id.cats_title);
			tv.setText((String) specs.get(i).get("name"));
			tv.setTypeface(typeface);

			img = specFood.findViewById(R.id.cats_img);
			// If ImageLoader throws, for example because it has not been configured yet, it is
			// initialized through Ac_Splash and the load is tried once more. A second failure is
			// not caught here.
			try {
				ImageLoader.getInstance().displayImage(
						(String) specs.get(i).get("img_url"), img);
			} catch (Exception e) {
				Ac_Splash.initImageLoader(getApplicationContext());
				ImageLoader.getInstance().displayImage(
						(String) specs.get(i).get("img_url"), img);
			}

			rel = specFood.findViewById(R.id.cats_rel);
			String foodid = (String) specs.get(i).get("hid");
			rel.setOnClickListener(new FoodClickListener(this, foodid));
			header.addView(specFood);
		}

		TextView main_title = (TextView) featureFood
				.findViewById(R.id.tv_feature_title);
		TextView sub_title = (TextView) featureFood
				.findViewById(R.id.tv_feature_stitle);
		ImageView img_feature = (ImageView) featureFood
				.findViewById(R.id.img_feature);

		// Integer math runs left to right. Example: screenWidth 1080 and 4 columns give 3240 / 4 =
		// 810, then 810 / 2 = 405 px.
		int imgw = screenWidth * 3 / columns / 2;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgw,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		img_feature.setLayoutParams(params);

		Picasso.with(getApplicationContext()).load(((String) features.get("img")))
				.placeholder(R.drawable.blank).error(R.drawable.blank).into(img_feature);

		main_title.setText((String) features.get("title"));
		main_title.setTypeface(typeface, Typeface.BOLD);

		String txtcol = (String) features.get("textcolor");
		if (!txtcol.equals(""))
			main_title.setTextColor(Color.parseColor("#" + txtcol));

		if (!((String) features.get("stitle")).equals("")) {
			sub_title.setVisibility(View.VISIBLE);
			sub_title.setText((String) features.get("stitle"));
			sub_title.setTypeface(typeface);

			String txtcol2 = (String) features.get("stextcolor");
			if (!txtcol2.equals(""))
				sub_title.setTextColor(Color.parseColor("#" + txtcol2));
		} else {
			sub_title.setVisibility(View.GONE);
		}

		String txtgrv = (String) features.get("text_grav");
		if (!txtgrv.equals("")) {
			if (txtgrv.equals("c")) {
				main_title.setGravity(Gravity.CENTER);
				sub_title.setGravity(Gravity.CENTER);
			} else if (txtgrv.equals("r")) {
				main_title.setGravity(Gravity.RIGHT);
				sub_title.setGravity(Gravity.RIGHT);
			} else if (txtgrv.equals("l")) {
				main_title.setGravity(Gravity.LEFT);
				sub_title.setGravity(Gravity.LEFT);
			} else {
				main_title.setGravity(Gravity.CENTER);
				sub_title.setGravity(Gravity.CENTER);
			}
		}

		FrameLayout fr = ((FrameLayout) featureFood
				.findViewById(R.id.fr_feature));
		String bkcol = (String) features.get("bkcol");
		if (!bkcol.equals(""))
			fr.setBackgroundColor(Color.parseColor("#" + bkcol));

		FrameLayout.LayoutParams txtBoolE = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		String txtrgrv = (String) features.get("textrel_grav");
		if (!txtrgrv.equals("")) {
			if (txtrgrv.equals("b")) {
				txtBoolE.gravity = Gravity.BOTTOM;
			} else if (txtrgrv.equals("c")) {
				txtBoolE.gravity = Gravity.CENTER;
			} else if (txtrgrv.equals("t")) {
				txtBoolE.gravity = Gravity.TOP;
			} else {
				txtBoolE.gravity = Gravity.BOTTOM;
			}
		}
		txtBoolE.setMargins(txtMarginLeft, txtMargin, txtMarginLeft, txtMargin);

		RelativeLayout txtrel = (RelativeLayout) featureFood
				.findViewById(R.id.textrel);
		txtrel.setLayoutParams(txtBoolE);

		TextView moreFoods = (TextView) featureFood
				.findViewById(R.id.tv_feature_more);

		// The count uses every id in extras2, not just the ones shown. With several ids, both the
		// "more" label and the whole card open FoodMoreClickListener. With exactly one id, the
		// label is hidden and the card uses FoodSingleClickListener.
		if (foods.length != 1) {
			moreFoods.setTypeface(typeface);
			moreFoods
					.setOnClickListener(new FoodMoreClickListener(this, features));

			fr
					.setOnClickListener(new FoodMoreClickListener(this, features));
		} else {
			moreFoods.setVisibility(View.GONE);
			fr
					.setOnClickListener(new FoodSingleClickListener(this, features));
		}
		return featureFood;
	}

	private View createPicTextFeatureView(HashMap features, int columns) {

		LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View featurePicText = inf.inflate(R.layout.b_feature_pictext, null);

		// The text takes weight columns minus 2, with at least 1, out of a weight sum of columns.
		// Example: 5 columns give the text 3 of 5.
		int textWeight = columns - 2;
		if (textWeight < 1)
			textWeight = 1;

		LinearLayout pics_Texts = (LinearLayout) featurePicText
				.findViewById(R.id.feature_text);
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pars.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		pars.setMargins(dp(10), dp(5), dp(10), dp(5));

		pics_Texts.setWeightSum(columns);
		pics_Texts.setLayoutParams(pars);

		String mtitle = (String) features.get("title");
		// In this card, "stitle" holds the text size in sp instead of a subtitle. A missing or
		// non-numeric value keeps 13.
		int textSize = 13;
		try {
			textSize = Integer.parseInt((String) features.get("stitle"));
		} catch (Exception e) {
		}

		TextView myText = new TextView(this.getApplicationContext());
		myText.setTypeface(typeface);
		myText.setText(mtitle);
		myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		pars = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, textWeight);
		pars.gravity = Gravity.CENTER;

		myText.setLayoutParams(pars);

		myText.setGravity(Gravity.CENTER);
		String txtcol = (String) features.get("textcolor");
		// An empty textcolor hides the text view completely rather than showing it in the default
		// color.
		if (!txtcol.equals(""))
			myText.setTextColor(Color.parseColor("#" + txtcol));
		else
			myText.setVisibility(View.GONE);

		pics_Texts.addView(myText);

		ImageView img_feature = (ImageView) featurePicText
				.findViewById(R.id.img_feature);

		int imgw = screenWidth * 3 / columns / 2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgw,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		img_feature.setLayoutParams(params);
		Picasso.with(getApplicationContext()).load(((String) features.get("img")))
				.placeholder(R.drawable.blank).error(R.drawable.blank).into(img_feature);

		FrameLayout fr = ((FrameLayout) featurePicText
				.findViewById(R.id.fr_feature));
		String bkcol = (String) features.get("bkcol");
		if (!bkcol.equals(""))
			fr.setBackgroundColor(Color.parseColor("#" + bkcol));

		// Same listener choice as the generic card, plus "register" and "menu", whose listeners
		// take only the activity.
		String typeo = (String) features.get("typeo");
		if (typeo.equals("class")) {
			fr.setOnClickListener(new ClassFeatureClickListener(this, features));
		} else if (typeo.equals("url")) {
			fr.setOnClickListener(new UrlFeatureClickListener(this, features));
		} else if (typeo.equals("market")) {
			fr.setOnClickListener(new MarketFeatureClickListener(this, features));
		} else if (typeo.equals("comment")) {
			fr.setOnClickListener(new CommentFeatureClickListener(this, features));
		} else if (typeo.equals("register")) {
			fr.setOnClickListener(new PicTextRegisterClickListener(this));
		} else if (typeo.equals("menu")) {
			fr.setOnClickListener(new PicTextMenuClickListener(this));
		} else {
			fr.setOnClickListener(
					new DefaultFeatureClickListener(this, features));
		}
		return featurePicText;
	}

	/**
	 * classn is resolved inside the app package, so "Ac_List" becomes "<package>.Ac_List". Any
	 * failure leaves sh false and shows Splash.showProblem instead of starting anything.
	 */
	public void openActivity(String classn, String params) {
		boolean sh = true;
		String fullyQualification = getPackageName() + "." + classn;
		Class clas = null;

		if (fullyQualification != null) {
			try {
				clas = Class.forName(fullyQualification);
			} catch (ClassNotFoundException e) {
				sh = false;
				Log.e("er", e.toString());
			}
		}
		if (sh) {
			Intent intent = new Intent(Ac_Page1.this, clas);
			if (!params.equals("")) {
				try {
					// params are triples: type,key,value
					String[] par = params.split(",");
					if (par.length % 3 == 0) {
						String type, key, val;
						for (int i = 0; i < par.length; i += 3) {
							type = par[i];
							key = par[i + 1];
							val = par[i + 2];
							if (type.equals("int") || type.equals("Int")) {
								intent.putExtra(key, Integer.parseInt(val));
							} else if (type.equals("string")
									|| type.equals("String")) {
								intent.putExtra(key, val);
							} else if (type.equals("boolean")
									|| type.equals("Boolean")) {
								intent.putExtra(key, Boolean.parseBoolean(val));
							} else {
								sh = false;
							}
						}
					} else {
						Log.e("parse error", "");
						sh = false;
					}
				} catch (Exception e) {
					sh = false;
				}
			}
			if (sh) {
				startActivity(intent);
			}
		}
		if (!sh) {
			Splash.showProblem(getApplicationContext());
		}
	}
	
	/**
	 * Runs GeneralInfo with three null arguments. onCreate calls this only when the saved
	 * messaging token is empty.
	 */
	private void loadDefaults(){
		new GeneralInfo(this).execute(new String[]{null, null, null});
	}
	
	/**
	 * Runs RunNamedTask for the given task name. It uses plain execute(), so on API 11 and later
	 * it waits behind other serial tasks.
	 */
	void runNamedTask(String task){
		new RunNamedTask(this, task).execute(new Void[]{null, null, null});
	}

}
