/*
 * Hosts the main screen. onCreate shows a loading view and starts a background settings step, and
 * only when that step finishes are the drawer, the bottom navigation and the five-page pager built
 * and the loading view hidden. Building the UI then starts a chain of background tasks. The update
 * check may show an update dialog, and one second later the changelog step may show recent changes
 * and then either logs the install to the server or schedules an interstitial ad. Flags in the
 * first-time preferences decide which one-time steps run, and several of them are cleared once
 * their step has run. The drawer menu object is shared by the login callbacks and onResume, which
 * refresh it.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.tapsell.plus.Alerts;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import ir.zendatia.papillon.papillonchef.dialogs.D_Message;
import ir.zendatia.papillon.papillonchef.story.create.Ac_Create_Story;
import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.NewVersionDialog;
import ir.tapsell.plus.Permissions;
import ir.tapsell.plus.LoginRequiredListener;
import ir.tapsell.plus.ChangeLog;
import ir.tapsell.plus.LikesDatabaseUpgrade;
import ir.tapsell.plus.UnseenNotificationsTask;
import ir.tapsell.plus.AuthTokenManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class MP extends AppCompatActivity {

	private ViewPager2 viewPager;
	/**
	 * Filled only by initUI, which appends five items on each call, so a second call would add
	 * them all again.
	 */
	private final ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
	DrawerLayout mDrawerLayout;
	/**
	 * Assigned in initDrawer, which runs only after the settings task finishes, so it is null
	 * until then; onResume checks for null for this reason.
	 */
	MainMenu menuInit;

	// Fetches the unseen notification count in the background and shows it on the app bar badge.
	private void fetchUnseenNotifsCount() {
		// For a guest nothing is requested and the badge view is left as it is.
		if (UserSession.isLoggedIn(MP.this)) {
			TextView tv = findViewById(R.id.tv_notif_badge);
			// The task is given the badge view to update. It uses the thread-pool executor so it
			// runs alongside the other tasks here rather than waiting behind them on the default
			// serial executor.
			new UnseenNotificationsTask(this, tv).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}

	private void runSettingsMigration() {
		new SettingsMigrationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Checks for pending migrations, starts the cleanup tasks and then builds the UI
	private class SettingsMigrationTask extends AsyncTask<String, Void, String> {
		/**
		 * Both flags are written in doInBackground and read in onPostExecute; AsyncTask makes the
		 * background writes visible on the main thread.
		 */
		boolean migrationNeeded = false;
		boolean pendingUpdate326 = false;
		@Override
		protected String doInBackground(String... strings) {
			try {
				SharedPreferences settings = PrefsProvider.getFirstTimePrefs(MP.this);
				// User has been registered before, not a new install
				if (settings.getBoolean("oldtover2", true) && !settings.getBoolean("isItF_users", true) && settings.getBoolean("updated_users353", true)) {
					try {
						SharedPreferences.Editor editor = settings.edit();
						// oldtover2 is cleared before the loop, so this check runs at most once,
						// even if the loop throws.
						editor.putBoolean("oldtover2", false);
						editor.apply();
						// A missing key reads as true, so only a key explicitly stored as false
						// sets migrationNeeded. For example, a stored false for "updated_users121"
						// turns it on, while a fresh install with none of these keys leaves it
						// false.
						int[] pastInts = {12, 14, 114, 115, 121, 122, 123, 130, 141, 142, 143};
						for (int pastInt : pastInts) {
							if (!settings.getBoolean("updated_users" + pastInt, true)) {
								migrationNeeded = true;
							}
						}
					} catch (Exception e1) {
						Logger.recordException(e1);
					}
				}
				// Only flag the database reset here, it runs after this task
				if (settings.getBoolean("update_326_changes", true)) {
					pendingUpdate326 = true;

					// Clear the flag so the reset runs only once
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("update_326_changes", false);
					editor.apply();
				}
			} catch (Exception e) {
				Logger.recordException(e);
			}

			// Results travel through the task's fields, not the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String r) {
			// Runs on the main thread once the background checks are done.
			if (migrationNeeded) {
				if (UserSession.isLoggedIn(getApplicationContext())) {
					// When syncUserIdentity returns false, the session is ended.
					if (!UserSession.syncUserIdentity(getApplicationContext())) {
						UserSession.logout(getApplicationContext());
					}
					try {
						menuInit.refresh();
					} catch (Exception e) {
						Logger.logSilently(e);
					}
				}
				// Run the deletions in the background
				new ClearPrefsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			if (pendingUpdate326) {
				// Run the database reset in the background
				new DatabaseResetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// Called whatever the two flags hold, so the UI is always built, even when no cleanup
			// is needed.
			initDrawer();
		}
	}

	// ==========================================
	// BACKGROUND CLEANUP TASKS
	// ==========================================

	private class ClearPrefsTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... voids) {
			try {
				// Each named preference file is emptied, and apply writes the change
				// asynchronously. All the clears share one try block, so an exception stops the
				// ones after it.
				getSharedPreferences("reportComment_Otpic", 0).edit().clear().apply();
				getSharedPreferences("reportComment", 0).edit().clear().apply();
				getSharedPreferences("reportOtpic", 0).edit().clear().apply();
				getSharedPreferences("fav2Pref", 0).edit().clear().apply();
				getSharedPreferences("favNumPref", 0).edit().clear().apply();
				getSharedPreferences("cmPlPref", 0).edit().clear().apply();
				getSharedPreferences("favPref", 0).edit().clear().apply();
				getSharedPreferences("otPicfavPref", 0).edit().clear().apply();
			} catch (Exception e) {
				Logger.recordException(e);
			}
			return null;
		}
	}

	private class DatabaseResetTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... voids) {
			try {
				// The database work and the cache deletion have separate try blocks, so a database
				// failure still lets the image cache directory be deleted.
				LocalDatabase db = new LocalDatabase(getApplicationContext());
				db.t1();
				db.close();
			} catch (Exception e) {
				Logger.recordException(e);
			}
			try {
				Helper.deleteGlideDefaultCacheDirectory(getApplicationContext());
			} catch (Exception e) {
				Logger.recordException(e);
			}
			return null;
		}
	}

	private void initDrawer() {
		mDrawerLayout = findViewById(R.id.drawer_layout);
		ListView mDrawerList = findViewById(R.id.left_drawer);
		// The header is added as non-selectable, and the adapter is backed by an empty array, so
		// the drawer list shows only this header and no rows.
		mDrawerList.addHeaderView(getLayoutInflater().inflate(R.layout.menu, null), null, false);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, android.R.id.text1, new String[]{});
		mDrawerList.setAdapter(adapter);
		// Created after the header view is attached to the list.
		menuInit = new MainMenu(MP.this);
		menuInit.init();
		// The drawer opens from the END edge.
		findViewById(R.id.menuLogo).setOnClickListener(view -> mDrawerLayout.openDrawer(Gravity.END));

		View btn_notifications = findViewById(R.id.rel_acbar_notif);
		btn_notifications.setOnClickListener(view -> {
			// Nothing happens here unless ensureConnected returns true.
			if (NetworkUtils.ensureConnected(getApplicationContext())) {
				if (UserSession.isLoggedIn(getApplicationContext())) {
					Intent i = new Intent(MP.this, Ac_Notifications.class);
					i.putExtra("fromHomePage", true);
					// Request code 305 is what onActivityResult checks in order to refetch the
					// badge count when the user returns.
					startActivityForResult(i, 305);
				} else {
					// The override here refreshes the drawer menu.
					LoginRequiredListener callback = new LoginRequiredListener() {
						@Override
						public void a() {
							menuInit.refresh();
						}
					};
					String msg = "برای مشاهده اعلان ها باید وارد حساب خود شوید.\n" + "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.";
					Dialog k = new D_LR(MP.this, msg, callback);
					// The window background is made transparent before showing. If getWindow
					// returns null, the dialog is never shown.
					if (k.getWindow() != null) {
						k.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						k.show();
					}
				}
			}
		});

		// The tabs and pager are built before the loading overlay is hidden on the next step.
		initUI();

		findViewById(R.id.ll_loading).setVisibility(View.GONE);

		// Sync the FCM token
		MyFirebaseMessagingService.syncTokenOncePerDay(this);
		// The permission prompt is posted three seconds later, not shown right away.
		requestNotificationPermissionWithDelay();

		// Check for a newer app version in the background
		new UpdateCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		fetchUnseenNotifsCount();
	}

	// Reads new version info from the preferences and shows an updater dialog if requirements are met
	private class UpdateCheckTask extends AsyncTask<String, Void, String> {
		/**
		 * These fields are filled from preferences in the background and used in onPostExecute to
		 * build the dialog.
		 */
		boolean shouldUpdate = false;
		int versionCode;
		int forceUpdate;
		String header;
		String icon;
		String directLink;
		String changelog;
		@Override
		protected String doInBackground(String... strings) {
			try {
				SharedPreferences mPrefs = getSharedPreferences("UI_Properties", 0);
				// Nothing is read unless sp_nv_available is stored as 1.
				if (mPrefs.getInt("sp_nv_available", 0) == 1) {
					try {
						// The version code is stored as a string. A value that doesn't parse
						// becomes 0, which fails the comparison below, so no dialog is shown.
						versionCode = Integer.parseInt(mPrefs.getString("sp_nv_version_code", "0"));
					} catch (Exception e) {
						Logger.logSilently(e);
						versionCode = 0;
					}
					forceUpdate = mPrefs.getInt("sp_nv_force_update", 0);
					header = mPrefs.getString("sp_nv_header", null);
					icon = mPrefs.getString("sp_nv_icon", "default");
					directLink = mPrefs.getString("sp_nv_direct_link", "https://site.cooking-app.example/latest");
					changelog = mPrefs.getString("sp_nv_changelog", null);

					// Example: with versionCode 360, forceUpdate 0 and sp_nv_notified "360", the
					// task returns early and shows no dialog. With forceUpdate 1 the notified
					// check is skipped. An early return still reaches onPostExecute, so the
					// changelog step is still scheduled.
					if (353 < versionCode) {
						if (forceUpdate == 0 && mPrefs.getString("sp_nv_notified", "0").equals("" + versionCode)) {
							// Don't update if the user is notified already
							return null;
						}
						// Header and changelog default to null, so a dialog is shown only when
						// both are stored.
						if (changelog != null && header != null) {
							shouldUpdate = true;
						}
					}
				}
			} catch (Exception e) {
				Logger.logSilently(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			if (shouldUpdate) {
				Dialog k = new NewVersionDialog(MP.this, forceUpdate, versionCode + "", header, icon, directLink, changelog);
				if (k.getWindow() != null) {
					k.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					// Only a value of exactly 1 makes the dialog non-cancelable. Any other
					// non-zero value skips the notified check but leaves the dialog dismissable.
					if (forceUpdate == 1) {
						k.setCancelable(false);
					}
					k.show();
				}
			}
			// After showing the update alert (or not showing it), check the changelog in a second
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new ChangelogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}, 1000);
		}
	}

	// Shows the latest changes once and logs the install to the server when needed
	private class ChangelogTask extends AsyncTask<String, Void, String> {

		/**
		 * changelogText stays null unless a changes text is loaded, and then no dialog is shown.
		 */
		String changelogText = null;
		boolean isNewUser = false;
		boolean updatedUsers353 = false;
		/**
		 * Defaults to true, so the likes upgrade is skipped unless an existing user's stored flag
		 * says otherwise.
		 */
		boolean likesUpgraded = true;
		@Override
		protected String doInBackground(String... strings) {
			try {
				SharedPreferences settings = PrefsProvider.getFirstTimePrefs(MP.this);
				// The key defaults to true, so the first launch that lacks it loads the
				// major-version changes text and stores false, and later launches skip this.
				if (settings.getBoolean("changes_353", true)) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("changes_353", false);
					editor.apply();

					editor.putBoolean("changes_353", false);
					editor.apply();
					changelogText = ChangeLog.majorVersionChanges(MP.this);
				} else if (settings.getBoolean("changes_353", true)) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("changes_353", false);
					editor.apply();
					changelogText = ChangeLog.latestVersionChanges(MP.this);
				}

				// Read here and used on the main thread to pick between logging the install and
				// showing an ad.
				isNewUser = settings.getBoolean("isItF_users", true);
				updatedUsers353 = settings.getBoolean("updated_users353", true);
				// Only existing users read the upgrade flag; for new users likesUpgraded keeps its
				// default of true.
				if (!isNewUser) {
					likesUpgraded = settings.getBoolean("areLikesDatabasesUpgraded", false);
				}
				Logger.logTodo();
			} catch (Exception e) {
				Logger.recordException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			try {
				if (changelogText != null) {
					Dialog k = new D_Message(MP.this, changelogText, "آخرین تغییرات", true);
					if (k.getWindow() != null) {
						k.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						k.show();
					}
				}
				// Offline, nothing happens here. Online, a new user logs with 1; otherwise a user
				// with updatedUsers353 still true logs with 0; anyone else gets the delayed
				// interstitial. Example: an existing user with updated_users353 true logs with 0,
				// and once that succeeds the flag becomes false, so the next launch takes the ad
				// path instead.
				if (NetworkUtils.isOnline(getApplicationContext())) {
					if (isNewUser) {
						new InstallLogTask(MP.this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (updatedUsers353) {
						new InstallLogTask(MP.this, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						interstitialAd();
					}
				}
				// Upgrade the likes databases if not done yet
				if (!likesUpgraded) {
					LikesDatabaseUpgrade.a(MP.this);
				}
			} catch (Exception e) {
				Logger.recordException(e);
			}
		}
	}

	// Logs this install to the server
	static class InstallLogTask extends AsyncTask<String, Void, String> {
		/**
		 * Holds the application context, so the task keeps no reference to the activity while the
		 * request runs.
		 */
		Context context;
		int isNewInstall;
		/**
		 * Starts true and becomes false on a non-200 code or on any exception, including a missing
		 * "code" field, which makes getInt throw.
		 */
		boolean success = true;

		InstallLogTask(Context context, int inInstall) {
			super();
			this.context = context.getApplicationContext();
			isNewInstall = inInstall;
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				HashMap<String, String> params = new HashMap<>();

				// Sent as the string "1" for a new install or "0" otherwise.
				params.put("is_new", "" + isNewInstall);
				// Device details are added to the same parameter map before the request is posted.
				AuthTokenManager.addDeviceInfo(params);

				JSONObject response = HttpHelper.postWithParams("https://api.cooking-app.example/v1/config/log-installs", params, context);
				int errorCode = response.getInt("code");

				if (errorCode != 200) {
					success = false;
				}
			} catch (Exception e) {
				success = false;
				Logger.logSilently(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// The flags are changed only after a successful log, so a failed request is retried on
			// the next launch that is online.
			if (success) {
				SharedPreferences.Editor editor = PrefsProvider.getFirstTimePrefs(context).edit();
				// A new install clears isItF_users. Both new and existing installs clear
				// updated_users353, so each install is logged at most once this way.
				if (isNewInstall == 1) {
					editor.putBoolean("isItF_users", false);
				}
				editor.putBoolean("updated_users353", false);
				editor.apply();
			}
		}
	}

	private void showExitDialog() {
		try {
			SharedPreferences marketPrefs = getSharedPreferences("UI_Properties", 0);
			// When the preference is false, the app exits at once without a dialog. The catch
			// block below also exits directly.
			if (marketPrefs.getBoolean("showExitDialog", true)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MP.this, R.style.AlertDialogCustom);
				builder.setTitle("خروج از برنامه");
				// The checkbox appears only after the user has tapped the rating button once,
				// which sets showExitCheckBox below.
				if (marketPrefs.getBoolean("showExitCheckBox", false)) {
					View mView = View.inflate(getApplicationContext(), R.layout.b_dlg_exit, null);
					builder.setView(mView);
					CheckBox chk = mView.findViewById(R.id.checkBox_showExit);
					chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							SharedPreferences.Editor ed = marketPrefs.edit();
							// A checked box stores showExitDialog as false, so later back presses
							// exit without asking.
							ed.putBoolean("showExitDialog", !isChecked);
							ed.apply();
						}
					});
				}
				builder.setIcon(R.drawable.ic_launcher);
				builder.setPositiveButton("خروج", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Exiting relaunches the app's launch intent with CLEAR_TOP and an "exit"
						// extra, then finishes this activity.
						Intent i = getBaseContext()
								.getPackageManager()
								.getLaunchIntentForPackage(getBaseContext().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle b = new Bundle();
						b.putBoolean("exit", true);
						i.putExtras(b);
						startActivity(i);
						finish();
					}
				});
				builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.setNeutralButton("نظر دهید", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							SharedPreferences.Editor ed = marketPrefs.edit();
							ed.putBoolean("showExitCheckBox", true);
							ed.apply();
							// If opening the store edit page throws, the catch falls back to
							// viewing the store's web URL.
							BazaarHelper.openStoreEditPage(getApplicationContext(), "ir.zendatia.papillon.papillonchef", BazaarHelper.bazaarWebUrl);
							Toast.makeText(getApplicationContext(), "با ۵ ستاره از ما حمایت کنید", Toast.LENGTH_LONG).show();
						} catch (Exception ignored) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(BazaarHelper.bazaarWebUrl));
							startActivity(i);
						}
					}
				});
				builder.show();
			} else {
				Intent i = getBaseContext()
						.getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putBoolean("exit", true);
				i.putExtras(b);
				startActivity(i);
				finish();
			}
		} catch (Exception e) {
			Logger.recordException(e);
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle b = new Bundle();
			b.putBoolean("exit", true);
			i.putExtras(b);
			startActivity(i);
			finish();
		}
	}

	private void initUI() {
		// Initialize ahbottomnavigation
		AHBottomNavigation ahbottomnavigation = findViewById(R.id.bottom_navigation);
		viewPager = findViewById(R.id.view_pager);
		// Disable swipe
		viewPager.setUserInputEnabled(false);

		// Create items
		AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_1, R.drawable.bot_nav_bar_1, R.color.color_tab_1);
		AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_2, R.drawable.bot_nav_bar_2, R.color.color_tab_2);
		AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_3, R.drawable.bot_nav_bar_3, R.color.color_tab_3);
		// The fourth and fifth items reuse the third tab's color.
		AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_4, R.drawable.bot_nav_bar_4, R.color.color_tab_3);
		AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.tab_5, R.drawable.bot_nav_bar_5, R.color.color_tab_3);

		bottomNavigationItems.add(item1);
		bottomNavigationItems.add(item2);
		bottomNavigationItems.add(item3);
		bottomNavigationItems.add(item4);
		bottomNavigationItems.add(item5);
		ahbottomnavigation.addItems(bottomNavigationItems);

		ahbottomnavigation.setDefaultBackgroundColor(Color.parseColor("#F2F2F2"));
		// Disable the translation behavior
		ahbottomnavigation.setBehaviorTranslationEnabled(false);

		// Set colors
		ahbottomnavigation.setAccentColor(Color.parseColor("#58595b"));
		ahbottomnavigation.setInactiveColor(Color.parseColor("#a8a9ad"));
		// Force to tint the drawable
		ahbottomnavigation.setForceTint(true);

		// Force the titles to be displayed
		ahbottomnavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

		// Set before the tab listener is attached, and it matches the pager's starting page set at
		// the end of this method.
		ahbottomnavigation.setCurrentItem(2);

		final FloatingActionMenu fam = findViewById(R.id.floating_action_button);
		// The fab menu starts hidden, since the home tab (2) shown first does not use it.
		fam.hideMenu(false);

		ahbottomnavigation.setOnTabSelectedListener((position, wasSelected) -> {
			// Checking for same item selected
			if (wasSelected) {
				// Tapping the tab that is already selected changes nothing.
				return true;
			}

			// Tab positions index straight into the pager, because both lists hold five entries in
			// the same order.
			viewPager.setCurrentItem(position, false);

			// True for tabs 0, 1 and 3, which all hide the toolbar. Only 1 and 3 show the fab
			// menu.
			boolean keepFabVisible = (position == 1 || position == 3 || position == 0);
			if (keepFabVisible) {
				// Search (0) and picture tabs (1/3) hide the toolbar
				findViewById(R.id.toolbar).setVisibility(View.GONE);
				if (position == 1 || position == 3) {
					// Picture tabs show the fab menu
					if (fam.getVisibility() != View.VISIBLE){
						fam.showMenu(true);
					}
				} else if (fam.getVisibility() == View.VISIBLE) {
					fam.hideMenu(true);
				}
			} else {
				// Home (2) and articles (4) show the toolbar and hide the fab menu
				findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
				if (fam.getVisibility() == View.VISIBLE) {
					fam.hideMenu(true);
				}
			}
			return true;
		});

		FloatingActionButton fabPicture = findViewById(R.id.floating_action_button_picture);
		FloatingActionButton fabVideo = findViewById(R.id.floating_action_button_video);
		FloatingActionButton fabRecipe = findViewById(R.id.floating_action_button_recipe);
		FloatingActionButton fabStory = findViewById(R.id.floating_action_button_story);

		fabStory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.ensureConnected(getApplicationContext())) {
					if (UserSession.isLoggedIn(getApplicationContext())) {
						// Check if story sending is enabled
						SharedPreferences settingsPrefs = PrefsProvider.getSharedPreferences_UI_Properties(MP.this);
						// Defaults to 1, so story creation is allowed unless s_ss is stored with
						// another value.
						if (settingsPrefs.getInt("s_ss", 1) == 1) {
							Intent goCreateStory = new Intent(MP.this, Ac_Create_Story.class);
							startActivity(goCreateStory);
						} else {
							Alerts.show(MP.this, "ارسال استوری در حال حاضر غیرفعال می باشد، لطفا بعدا امتحان کنید.");
						}
					} else {
						// Same login-prompt pattern as the notification button, here with a
						// story-specific message.
						LoginRequiredListener callback = new LoginRequiredListener() {
							@Override
							public void a() {
								menuInit.refresh();
							}
						};
						String msg = "برای ارسال استوری باید وارد حساب خود شوید.\n" + "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.";
						Dialog k = new D_LR(MP.this, msg, callback);
						if (k.getWindow() != null) {
							k.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							k.show();
						}
					}
				}
			}
		});

		fabRecipe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recipe, picture and video buttons follow the same online, then logged-in,
				// check before opening their screens.
				if (NetworkUtils.ensureConnected(getApplicationContext())) {
					if (UserSession.isLoggedIn(getApplicationContext())) {
						Intent goSendRecipe = new Intent(MP.this, Ac_Recipe_Send.class);
						startActivity(goSendRecipe);
					} else {
						LoginRequiredListener callback = new LoginRequiredListener() {
							@Override
							public void a() {
								menuInit.refresh();
							}
						};
						String msg = "برای ارسال طرز تهیه باید وارد حساب خود شوید.\n" + "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.";
						Dialog k = new D_LR(MP.this, msg, callback);
						if (k.getWindow() != null) {
							k.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							k.show();
						}
					}
				}
			}
		});

		fabPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.ensureConnected(getApplicationContext())) {
					if (UserSession.isLoggedIn(getApplicationContext())) {
						Intent goSendPicture = new Intent(MP.this, Ac_UploadPicture.class);
						startActivity(goSendPicture);
					} else {
						LoginRequiredListener callback = new LoginRequiredListener() {
							@Override
							public void a() {
								menuInit.refresh();
							}
						};
						String msg = "برای ارسال عکس باید وارد حساب خود شوید.\n" + "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.";
						Dialog k = new D_LR(MP.this, msg, callback);
						if (k.getWindow() != null) {
							k.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							k.show();
						}
					}
				}
			}
		});

		fabVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.ensureConnected(getApplicationContext())) {
					if (UserSession.isLoggedIn(getApplicationContext())) {
						Intent goSendVideo = new Intent(MP.this, Ac_UploadVideo.class);
						startActivity(goSendVideo);
					} else {
						LoginRequiredListener callback = new LoginRequiredListener() {
							@Override
							public void a() {
								menuInit.refresh();
							}
						};
						String msg = "برای ارسال ویدیو باید وارد حساب خود شوید.\n" + "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.";
						Dialog k = new D_LR(MP.this, msg, callback);
						if (k.getWindow() != null) {
							k.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							k.show();
						}
					}
				}
			}
		});

		// Keep 1 page to the left and right in memory (total of 3 pages in memory)
		viewPager.setOffscreenPageLimit(1);

		// Order matters: index 0 is search, 1 and 3 are the two picture-recipe pages, 2 is home
		// items and 4 is article items, matching the tab positions used by the listener and by
		// onResume.
		ArrayList<Fragment> fragments = new ArrayList<>();
		fragments.add(Frag_Search.newInstance());

		fragments.add(Frag_PicturesRecipesFrag.newInstance(1));
		fragments.add(Frag_Items.newInstance("https://api.cooking-app.example/v1/config/home-items", "home_items_v340"));
		fragments.add(Frag_PicturesRecipesFrag.newInstance(2));
		fragments.add(Frag_Items.newInstance("https://api.cooking-app.example/v1/config/article-items", "article_items_v340"));

		FragmentListAdapter fragmentAdapter = new FragmentListAdapter(MP.this, fragments);
		viewPager.setAdapter(fragmentAdapter);
		// Page 2 is shown without animation, in step with the bottom navigation set to item 2.
		viewPager.setCurrentItem(2, false);
	}

	/**
	 * Shows the main page interstitial ad after a short delay
	 * through {@link AdManager}.
	 */
	private void interstitialAd() {
		// The interstitial attempt is posted 1500 ms after the changelog step, and AdManager
		// decides whether it actually shows.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdManager.maybeShowInterstitial(MP.this, "ad_state_interstitial_main_page");
			}
		}, 1500);
	}

	private void requestNotificationPermissionWithDelay() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted three seconds after the UI is built.
				Permissions.requestNotificationPermission(MP.this, true);
			}
		}, 3000);
	}

	// Listens for results coming back
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Only the notifications screen's request code is handled; any other result is
			// ignored.
			case 305:
				fetchUnseenNotifsCount();
				break;
		}
	}

	/**
	 * super is never called, so the back key never finishes the activity directly. It either
	 * closes an open drawer or goes through showExitDialog.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onBackPressed() {
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			showExitDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp);
		// Stays visible until initDrawer hides it once the settings task completes.
		findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
		runSettingsMigration();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Both checks cover a resume before the settings task has built the UI.
			if (menuInit != null) {
				menuInit.refresh();
			}
			if (viewPager != null) {
				// Reapplies the tab listener's toolbar rule for the current page; the fab menu is
				// not touched here.
				int pos = viewPager.getCurrentItem();
				// Search (0) and picture tabs (1/3) hide the toolbar
				if (pos == 1 || pos == 3 || pos == 0) {
					findViewById(R.id.toolbar).setVisibility(View.GONE);
				} else {
					findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Logger.recordException(e);
		}
	}

}
