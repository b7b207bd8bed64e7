/*
 * Shows a tabbed pager whose tabs are fetched in the background. onCreate reads the page type and
 * an optional tag or recipe id from the intent extras, builds the load listener, and then either
 * starts a fetch or shows the error panel when offline. The listener's success callback goes to
 * loadTabs, which wires the ViewPager2 and TabLayout and hides the loading panel. Its failure
 * callback goes to showError, whose tap handler fetches again once the device is online.
 * tabPageType, hashTag and recipeHid are read on every fetch, so onCreate assigns them before the
 * first getTabItems call.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ir.zendatia.papillon.papillonchef.util3.TabFragmentStateAdapter;
import ir.tapsell.plus.TabConfigLoader;
import ir.tapsell.plus.TabLoadListener;

import java.util.ArrayList;

public class FragAc_Tabs_Pictures_And_Recipes extends AppCompatActivity {

    TabLoadListener onTabFetchListener;
    /**
     * Read from the "type" extra; 7 also reads the "tag" extra into hashTag, 3 reads the "hid"
     * extra into recipeHid, and any other value leaves both null.
     */
    int tabPageType;
    String hashTag,recipeHid;

    private void getTabItems(){

        // A fresh loader is built on every call, including retries, because an AsyncTask instance
        // can be executed only once.
        TabConfigLoader DT = new TabConfigLoader(getApplicationContext(),
                tabPageType,onTabFetchListener,-1,hashTag,recipeHid,null);
        // The pool executor runs this task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        DT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    private void loadTabs(ArrayList<Integer> tabIds, ArrayList<String> tabIcons,
                          ArrayList<String> tabTitles, int defualtTabIndex) {
        try {

            // The result arrives asynchronously, so views are touched only when
            // Helper.isActivityPresent(this) is true.
            if (Helper.isActivityPresent(this)) {

                ViewPager2 viewPager = findViewById(R.id.myViewPager);

                viewPager.setAdapter(new TabFragmentStateAdapter(this,
                        tabPageType, tabIds, tabTitles, tabIcons));

                TabLayout tabLayout = findViewById(R.id.tabs);
                // With fewer than four tabs, for example three, the tabs are fixed to fill the
                // width; with four or more the layout's own mode stays.
                if (tabIds.size()<4) tabLayout.setTabMode(TabLayout.MODE_FIXED);
                // Each tab takes the title at its position, so tabTitles needs an entry for every
                // page the adapter reports.
                new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {

                    tab.setText(tabTitles.get(position));


                }).attach();

                viewPager.setOffscreenPageLimit(1);

                // Opens on the loader's default tab without a scroll animation.
                viewPager.setCurrentItem(defualtTabIndex, false);

                findViewById(R.id.ll_loading).setVisibility(View.GONE);

            }

        }catch (Exception e){
            // A failure before the panel is hidden leaves the loading panel on screen.
            Logger.recordException(e);
        }
    }


    /**
     * Turns the loading panel into an error state: spinner hidden, retry and message shown, and
     * the whole panel made tappable.
     */
    private void showError(String errorText) {

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView tv = findViewById(R.id.tv_error);
        tv.setText(errorText);
        tv.setVisibility(View.VISIBLE);
        // Each call replaces the panel's listener; a tap re-checks connectivity and either
        // restores the spinner and fetches again or keeps the offline message.
        findViewById(R.id.ll_loading).setOnClickListener((v) -> {

            if (NetworkUtils.isOnline(getApplicationContext())) {

                findViewById(R.id.tv_error).setVisibility(View.GONE);
                findViewById(R.id.retry).setVisibility(View.GONE);
                findViewById(R.id.newpbar).setVisibility(View.VISIBLE);

                getTabItems();

            } else {

                tv.setVisibility(View.VISIBLE);
                findViewById(R.id.retry).setVisibility(View.VISIBLE);
                findViewById(R.id.newpbar).setVisibility(View.GONE);
                tv.setText("ارتباط با اینترنت برقرار نیست.");

            }

        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabs_galrec);

        try{
            findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

            AdManager.loadBannerAd(this,"ad_state_banner_other_pages");

            // If the intent has no extras this throws, the catch below logs it, and no fetch
            // starts.
            tabPageType = getIntent().getExtras().getInt("type");

            // Must be created before `getTabItems()`, which hands it to `TabConfigLoader`.
            onTabFetchListener = new TabLoadListener() {
                @Override
                public void onLoadFailed() {

                    showError("تلاش دوباره");

                }

                @Override
                public void onTabsLoaded(ArrayList tabIds, ArrayList tabIcons, ArrayList tabTitles, int defualtTabIndex, int defaultTabType) {

                    loadTabs(tabIds, tabIcons, tabTitles, defualtTabIndex);

                }
            };

            if (tabPageType == 7){
                hashTag = getIntent().getExtras().getString("tag");
            }
            else if (tabPageType == 3){
                recipeHid = getIntent().getExtras().getString("hid");
            }

            if (NetworkUtils.isOnline(getApplicationContext())) {

                getTabItems();

            } else {

                showError("ارتباط با اینترنت برقرار نیست.");
            }


        }catch (Exception e){Logger.logSilently(e);}

    }



}
