/*
 * Shows the subcategories of one parent category, whose id and title arrive as the intent extras
 * "cpid" and "cpname". onCreate shows the loading overlay, requests a banner ad and starts
 * LoadCategoriesTask. That task reads the subcategories from LocalDatabase and sorts them by
 * "list_order" on a worker thread, leaving the result in the shared cats field. Its onPostExecute
 * then runs on the UI thread and either fills the RecyclerView with a CategoryAdapter or shows the
 * default alert. The loading overlay is hidden in both cases.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.Alerts;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.LocalDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Ac_Categories  extends AppCompatActivity {
    CategoryAdapter adapter;
    ArrayList<HashMap<String, String>> cats;
    String cat_parentId;
    String cat_parentTitle;
    /**
     * Holds the result of loadBannerAd; when true, the list gets 60dp of bottom padding.
     */
    boolean adIsHere;

    private void initMenu() {

        findViewById(R.id.fr_acbar_back).setOnClickListener(view -> onBackPressed());
    }

    private void interstitialAd() {
        // Handler() with no looper binds to the calling thread's looper, which is the UI thread
        // here because interstitialAd is called from onPostExecute; the attempt runs 500 ms after
        // the list is shown.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AdManager.maybeShowInterstitial(Ac_Categories.this, "ad_state_interstitial_other");
            }
        }, 500);
    }

    public int dpToPx(int dp) {
        // The cast truncates toward zero, so 10dp at density 2.75 gives 27.5 and then 27.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a_catlist);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        adIsHere=AdManager.loadBannerAd(this, "ad_state_banner_other_pages");
        // The launching intent must carry an extras bundle, because getExtras() is dereferenced
        // directly.
        this.cat_parentId = getIntent().getExtras().getString("cpid");
        this.cat_parentTitle = getIntent().getExtras().getString("cpname");
        initMenu();
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queuing it on AsyncTask's
        // serial default executor.
        new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        ((TextView) findViewById(R.id.tv_title)).setText(cat_parentTitle);

    }

    private class LoadCategoriesTask extends AsyncTask<String, Integer, String> {
        boolean success = true;

        protected String doInBackground(String... paramString) {
            try {

                LocalDatabase db = new LocalDatabase(getApplicationContext());
                // The finally block closes the database even when the query throws.
                try {
                    cats = db.getSubCategories(cat_parentId);
                } finally {
                    db.close();
                }
                // Sorts cats in place, ascending; if getSubCategories returned null, this throws
                // and the catch below marks the load as failed.
                Collections.sort(cats, new Comparator<HashMap<String, String>>() {
                    // sorts by the numeric "list_order" value; unparsable values count as equal
                    public int compareListOrder(HashMap<String, String> hm1,
                                                HashMap<String, String> hm2) {


                        int resul = 0;
                        try {
                            // For "3" and "7" this gives -4, so order 3 comes first; a null or
                            // non-numeric value makes parseInt throw and leaves 0.
                            resul = Integer.parseInt(hm1.get("list_order")) - Integer.parseInt(hm2.get("list_order"));

                        } catch (Exception ignored) {
                        }

                        return resul;
                    }

                    public int compare(HashMap<String, String> hm1, HashMap<String, String> hm2) {
                        return compareListOrder(hm1, hm2);
                    }
                });
            } catch (Exception e) {
                // Any exception while loading or sorting lands here, so onPostExecute calls Alerts.showDefault
                // instead of building the list.
                success = false;
            }
            // The task reports its result through cats and success, not through this return value.
            return null;

        }


        protected void onPostExecute(String result) {

            if (success) {
                RecyclerView RecyclerView_Cats = findViewById(R.id.recyclerview_categories);

                RecyclerView_Cats.setHasFixedSize(true);
                if (adIsHere)
                    RecyclerView_Cats.setPadding(0,0,0, AppUtils.dpToPx(60,getApplicationContext()));

                // A span count of 1 gives a single column.
                RecyclerView_Cats.setLayoutManager(new RtlGridLayoutManager(Ac_Categories.this, 1));

                adapter = new CategoryAdapter(Ac_Categories.this, cats);
                RecyclerView_Cats.setAdapter(adapter);
                interstitialAd();
            } else {
                Alerts.showDefault(getApplicationContext());
            }

            // Runs on both branches, so the overlay never stays up after the task ends.
            findViewById(R.id.ll_loading).setVisibility(View.GONE);


        }
    }
}
