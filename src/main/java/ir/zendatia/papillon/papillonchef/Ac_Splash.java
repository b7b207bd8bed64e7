/*
 * Startup screen: on the first launch it fills the local recipe database in a background task
 * under a partial wake lock, then records success in a first-run preference and hands off to MP
 * after a short delay. Later launches skip the load: they start a config fetch when online, run a
 * once-only database pass in the background and open MP after 1.5 seconds. The class also holds
 * public static helpers and constants for other screens, covering status-bar and window colours,
 * image-loader options, sort and text-conversion checks, and notification and request codes.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.tapsell.plus.LocalDatabase;
import ir.zendatia.papillon.papillonchef.util3.GlideApp;
import ir.tapsell.plus.ConfigFetchTask;
import ir.zendatia.papillon.papillonchef.dialogs.D_Message;

import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

public class Ac_Splash extends AppCompatActivity {

    /**
     * Key of the first-run flag in the first-time preferences; it reads true until a data load
     * succeeds, so a failed or interrupted load is repeated on the next launch.
     */
    final String dbPrefString = "isItF_db_9";
    public static final String SharedPreferences_ANCMT = "ancmt";
    public static final String SPREF_ANCMT_GCM_ = "gcm_";
    public static final int NOTIFICATION_MESSAGES = 22;
    public static final int NOTIFICATION_GCM = 23;
    public static final int NOTIFICATION_UPDATE = 24;
    public static final int NOTIFICATION_ALARM = 21;
    public static final int NOTIFICATION_DOWNLOAD_VIDEO = 27;
    public static final int RequestCode_FOODFAVED_AndMenuUpdate = 102;

    /**
     * Common start of the old offline-cookbook screens (plain Activities without an app bar
     * theme): the status bar takes the app's dark primary colour.
     */
    public static void initActivity(Activity activity) {
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * The alphabetical sorts use a Persian Collator; where the device has none, they fall back
     * to comparing the names as plain strings.
     */
    /**
     * The store button of the old home page is for Cafe Bazaar builds only.
     */
    public static boolean shouldHideBazaar(Context context) {
        // Any MARKET value other than 2 returns true, e.g. 1 hides the button and 2 shows it.
        return AppConfig.MARKET != 2;
    }

    public static boolean useAlternateSort(Context context) {
        // Locale.equals compares language, country and variant, so only an available locale that
        // is exactly bare "fa" counts; a device listing only fa_IR still gets the alternate sort.
        return !Arrays.asList(Collator.getAvailableLocales()).contains(new Locale("fa"));
    }

    // Runs the database duplicate handling once, guarded by a preference flag.
    private static void duplicateDbStuff(Context context) {
        // Runs on the shared thread-pool executor, so the database work stays off the main thread
        // and does not queue behind other AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    SharedPreferences sp = PrefsProvider.getFirstTimePrefs(context);
                    boolean perform = sp.getBoolean("duplicateDbStuff", true);
                    if (perform) {
                        // The flag is cleared before the work starts, so the pass is tried at most
                        // once even if it throws; a failure is only logged.
                        sp.edit().putBoolean("duplicateDbStuff", false).apply();
                        LocalDatabase dbHelper = new LocalDatabase(context);
                        // The helper is closed in finally, so a failing pass still releases the
                        // database.
                        try {
                            dbHelper.G(context);
                        } finally {
                            dbHelper.close();
                        }
                    }
                } catch (Exception e) {
                    Logger.recordException(e);

                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splash);
        initImageLoader(getApplicationContext());
        // Keeps the screen on while the splash is shown, which matters during the long first-run
        // load.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView tv = findViewById(R.id.splash_BotTV);
        SharedPreferences sp = PrefsProvider.getFirstTimePrefs(this);
        // The key is absent on a fresh install, so the default true selects the first-run load.
        boolean isItF = sp.getBoolean(dbPrefString, true);

        if (isItF) {
            tv.setText("بارگذاری اطلاعات ... لطفا صبور باشید");
            tv.setVisibility(View.VISIBLE);
            // The activity does not move on here; LoadDataTask decides what happens once the load
            // ends.
            new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        } else {
            tv.setVisibility(View.VISIBLE);
            // Only on later launches does tapping the bottom text open the website.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://recipes.example")));

                }
            });

            // The config fetch is started only when online and is not waited for; navigation goes
            // ahead regardless.
            if (NetworkUtils.isOnline(this))
                new ConfigFetchTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The Handler uses the main looper of onCreate, so after 1500 ms MP is started and
            // finish removes the splash from the back stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Ac_Splash.this, MP.class);

                    startActivity(intent);
                    finish();
                }
            }, 1500);
            // Given the application context, so the background pass can outlive this activity.
            duplicateDbStuff(getApplicationContext());
        }
        // Runs on both paths, first launch or not.
        Helper.deleteCacheOnce(getApplicationContext());

    }

    /**
     * onPreExecute takes the wake lock, doInBackground fills the tables, and onPostExecute records
     * the result and either moves on or shows an error.
     */
    private class LoadDataTask extends AsyncTask<String, String, String> {
        /**
         * Starts true and is set false only when the database steps throw; a failed icon download
         * leaves it true.
         */
        boolean succeeded = true;
        PowerManager.WakeLock wakeLock;

        /**
         * The arguments are ignored; the task is started with an empty array.
         */
        protected String prepareData(String... f_url) {
            try {
                LocalDatabase dbHelper = new LocalDatabase(getApplicationContext());
                try {
                    // dbHelper.L() runs before any insert, on the same helper that is closed in
                    // finally even when an insert throws.
                    dbHelper.L();
                    NetworkUtils.insertCats(dbHelper, getApplicationContext());
                    NetworkUtils.insertCatRecipes(dbHelper, getApplicationContext());
                    NetworkUtils.insertRecipes(dbHelper, getApplicationContext());
                    NetworkUtils.insertIngredients(dbHelper, getApplicationContext());
                    NetworkUtils.insertIngredientRecipes(dbHelper, getApplicationContext());
                    NetworkUtils.insertUnits(dbHelper, getApplicationContext());
                    NetworkUtils.insertSnotes(dbHelper, getApplicationContext());
                } finally {
                    dbHelper.close();
                }
                // The icon prefetch has its own catch, so its failure is logged without marking
                // the load failed.
                try {

                    // Integer.MIN_VALUE is Glide's original-size marker, and get() blocks this
                    // background thread until the file is in the disk cache.
                    GlideApp.with(getApplicationContext())
                            .asFile()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .load("https://cdn.recipes.example/files/assets/app_icon.png")
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                } catch (Exception e2) {
                    Logger.recordException(e2);
                }

            } catch (Exception e) {
                Logger.recordException(e);
                succeeded = false;
            }
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return prepareData(params);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // The lock keeps the CPU running for the load even if the screen turns off; its
                // timeout of 20 * 60 * 1000 = 1,200,000 ms frees it on its own if no release is
                // reached.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "MyApp:MyWakelockTag");
                wakeLock.acquire(20 * 60 * 1000L /*20 minutes*/);
            } catch (Exception e) {
                // If acquiring fails, wakeLock stays null and the release in onDataLoaded throws,
                // which is caught and logged there.
                Logger.recordException(e);
            }
        }

        /**
         * Runs on the main thread after doInBackground returns; the result passed in is always
         * null.
         */
        protected void onPostExecute(String file_url) {
            onDataLoaded(file_url);
        }

        /**
         * Same hand-off as the later-launch path in onCreate: an optional config fetch, then MP
         * after 1500 ms.
         */
        private void openMainScreen() {
            if (NetworkUtils.isOnline(getApplicationContext())) {
                new ConfigFetchTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(Ac_Splash.this, MP.class);
                    startActivity(intent);
                    finish();
                }

            }, 1500);
        }

        protected void onDataLoaded(String file_url) {
            super.onPostExecute(file_url);
            if (succeeded) {
                // Cleared only on success, so the next launch takes the later-launch path.
                SharedPreferences.Editor e = PrefsProvider.getFirstTimePrefs(Ac_Splash.this).edit();
                e.putBoolean(dbPrefString, false);
                e.apply();
                if (!NetworkUtils.isOnline(getApplicationContext())) {
                    // If the activity is already finishing, no dialog is shown; the lock is
                    // released and the method returns early, skipping the release at the end.
                    if(isFinishing()){
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        return;
                    }
                    Dialog dialog = new D_Message(Ac_Splash.this, "ارتباط با اینترنت برقرار نیست.\nپیشنهاد ما استفاده از آشپزباشی همراه با اینترنت می باشد. بدون اینترنت ممکن است بخش هایی از برنامه به درستی کار نکند.", "ارتباط با اینترنت", "باشه", false);
                    if (dialog.getWindow() != null) {
                        // Both dismiss and cancel lead on to the main screen, so the user
                        // continues however the dialog is closed.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                openMainScreen();
                            }
                        });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                openMainScreen();
                            }
                        });
                        // A transparent window background, so only the dialog's own layout is
                        // drawn.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                } else {
                    openMainScreen();
                }
            } else {
                // On failure the splash stays open with no navigation, and the flag is still true,
                // so the load runs again on the next launch.
                Toast.makeText(getApplicationContext(), "مشکلی پیش آمده ، دوباره امتحان کنید", Toast.LENGTH_LONG).show();
            }
            try {
                // Reached on every path except the finishing one above, including while the
                // offline dialog is still open.
                wakeLock.release();
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }

    /**
     * For a screen that could not read the offline tables.
     */
    public static void onDatabaseError(Context context) {
        Toast.makeText(context, "خطا در خواندن اطلاعات", Toast.LENGTH_LONG).show();
    }

    /**
     * Image options of the legacy screens: kept in memory and on disk, so a picture downloaded
     * once is shown offline.
     */
    public static DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * As getDisplayOptions, with the drawables shown while loading, for an empty url and on a
     * failure.
     */
    public static DisplayImageOptions buildDisplayOptions(int loadingRes, int emptyRes, int failRes) {
        return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageForEmptyUri(emptyRes)
                .showImageOnFail(failRes).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Sets up the image loader of the legacy screens with its default settings, for a screen that
     * found it not yet set up.
     */
    public static void initImageLoader(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Platforms before Honeycomb draw Persian letters unjoined; their texts go through
     * TextConverter.
     */
    public static boolean needsTextConversion(Context context) {
        // HONEYCOMB is API 11, so this is true only on API 10 and lower.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The page of the legacy recipe screen: dark text on a white window.
     */
    public static void applyActivityTheme(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public static int getTextColor(Context context) {
        // Opaque 0xFF212121, a near-black grey; the context is not consulted.
        return Color.rgb(33, 33, 33);
    }
}
