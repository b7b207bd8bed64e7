/*
 * Shows a single list page inside a ViewPager2, taking url, title, type and an optional show_ad
 * flag from the launching intent's extras. When the device is online at creation, loadFragment
 * builds one-tab lists for TabFragmentStateAdapter and hides the loading overlay. Otherwise an
 * error text and retry view appear, and each tap on the overlay checks the connection again and
 * loads once it is back. Banner and interstitial ads are requested unless show_ad is false.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import ir.zendatia.papillon.papillonchef.util3.TabFragmentStateAdapter;

import java.util.ArrayList;

public class Ac_AllTypeList extends AppCompatActivity {

    /**
     * Read from the "type" extra; set to 1000 when the extras can't be read at all.
     */
    int FRAGMENT_TYPE;

    String FRAGMENT_NAME;
    String FRAGMENT_URL;
    /**
     * Stays true unless the intent carries a "show_ad" extra saying otherwise; decides whether the
     * banner and interstitial are requested.
     */
    boolean showAd;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The three lists are parallel, entry i of each describing tab i. Each holds one entry here,
     * so the pager shows a single page. Hiding ll_loading last uncovers the pager.
     */
    private void loadFragment() {
        ViewPager2 pager = findViewById(R.id.myViewPager);
        ArrayList<Integer> ll_titles = new ArrayList<>();
        ArrayList<String> tv_titles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        ll_titles.add(FRAGMENT_TYPE);
        tv_titles.add(FRAGMENT_NAME);
        urls.add(FRAGMENT_URL);
        pager.setAdapter(new TabFragmentStateAdapter(this, 0, ll_titles,
                tv_titles, urls));
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_all_type_list);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        showAd = true;
        try {
            FRAGMENT_URL = getIntent().getExtras().getString("url");
            FRAGMENT_NAME = getIntent().getExtras().getString("title");
            // the type may come as a string or as an int
            try {
                // Example: with "type" put as the int 5, getString returns null, parseInt(null)
                // throws NumberFormatException, and the catch reads 5 with getInt.
                FRAGMENT_TYPE = Integer.parseInt(getIntent().getExtras().getString("type"));
            } catch (Exception e) {
                Logger.logSilently(e);
                FRAGMENT_TYPE = getIntent().getExtras().getInt("type");
            }
            try {
                if (getIntent().getExtras().containsKey("show_ad"))
                    showAd = getIntent().getExtras().getBoolean("show_ad");
            } catch (Exception e) {
                Logger.logTag("allType3", "" + showAd);
                Logger.logSilently(e);

            }
        } catch (Exception e) {
            // Reached when the intent has no extras: getExtras() is null, so FRAGMENT_URL and
            // FRAGMENT_NAME stay null.
            Logger.logSilently(e);
            FRAGMENT_TYPE = 1000;
        }

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(FRAGMENT_NAME);

        // back button clicked on componant's ActionBar
        findViewById(R.id.fr_acbar_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        // end of back button clicked on componant's ActionBar

        boolean isOnline = NetworkUtils.isOnline(this.getApplicationContext());
        if (isOnline) {
            loadFragment();

        } else {
            // NO Internet
            findViewById(R.id.newpbar).setVisibility(View.GONE);
            findViewById(R.id.retry).setVisibility(View.VISIBLE);
            final TextView errorView = findViewById(R.id.tv_error);
            errorView.setText("ارتباط با اینترنت برقرار نیست.");
            errorView.setVisibility(View.VISIBLE);
            // The retry tap is caught on the whole loading overlay, not only on the retry view,
            // and each tap checks the connection again.
            findViewById(R.id.ll_loading).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (NetworkUtils.isOnline(Ac_AllTypeList.this.getApplicationContext())) {
                                findViewById(R.id.tv_error).setVisibility(View.GONE);
                                findViewById(R.id.retry).setVisibility(View.GONE);
                                findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                                loadFragment();

                            } else {
                                errorView.setVisibility(View.VISIBLE);
                                findViewById(R.id.retry)
                                        .setVisibility(View.VISIBLE);
                                findViewById(R.id.newpbar)
                                        .setVisibility(View.GONE);
                                errorView.setText("ارتباط با اینترنت برقرار نیست.");
                            }
                        }
                    });
        }
        // end of connection checking
        if (showAd) {
            AdManager.loadBannerAd(this, "ad_state_banner_all_type_list");
            AdManager.maybeShowInterstitial(this,
                    "ad_state_interstitial_all_type_list");
        }
    }
}
