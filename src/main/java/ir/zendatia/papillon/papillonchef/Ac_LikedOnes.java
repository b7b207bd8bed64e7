/*
 * Shows the user's liked content in three tabs, for recipes, media and articles, each with its own
 * URL. onCreate checks connectivity first. If online, it starts LoadTabsTask. If offline, it turns
 * the loading overlay into an error view that rechecks the connection when tapped. LoadTabsTask
 * fills three index-aligned lists (types, titles, urls) on a worker thread, so position i in each
 * list describes the same tab. Its onPostExecute hands these lists to TabPagerAdapter, which picks
 * a fragment class by type code, and to a TabLayoutMediator, which labels each tab from titles.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class Ac_LikedOnes extends AppCompatActivity {


    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a_likedones);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText("منتخب شده ها (آنلاین)");
        // The banner result is ignored here, unlike the categories screen, so no padding is
        // adjusted.
        AdManager.loadBannerAd(this, "ad_state_banner_other_pages");
        if (NetworkUtils.isOnline(getApplicationContext())) {
            new LoadTabsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            findViewById(R.id.newpbar).setVisibility(View.GONE);
            findViewById(R.id.retry).setVisibility(View.VISIBLE);
            TextView tv_errr = findViewById(R.id.tv_error);
            tv_errr.setText("ارتباط با اینترنت برقرار نیست.");
            tv_errr.setVisibility(View.VISIBLE);
            // The whole loading overlay acts as the retry button; a new LoadTabsTask is created
            // each time because an AsyncTask instance can be executed only once.
            findViewById(R.id.ll_loading).setOnClickListener(view -> {
                if (NetworkUtils.isOnline(
                        getApplicationContext())) {

                    findViewById(R.id.tv_error).setVisibility(View.GONE);
                    findViewById(R.id.retry).setVisibility(View.GONE);
                    findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                    new LoadTabsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {

                    tv_errr.setVisibility(View.VISIBLE);
                    findViewById(R.id.retry).setVisibility(View.VISIBLE);
                    findViewById(R.id.newpbar).setVisibility(View.GONE);
                    tv_errr.setText("ارتباط با اینترنت برقرار نیست.");
                }

            });

        }

        findViewById(R.id.fr_acbar_back).setOnClickListener(view -> onBackPressed());
    }

    /**
     * This override adds nothing beyond the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private class LoadTabsTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays true unless building the lists throws.
         */
        boolean success = true;
        ArrayList titles;
        ArrayList urls;
        ArrayList types;
        /**
         * Index of the tab opened first; onPostExecute resets it to 0 if it falls outside urls.
         */
        int selectedIndex = 0;

        protected String doInBackground(String... paramString) {
            // The lists are created per task instance, so a retry starts from empty lists and does
            // not append to earlier ones.
            urls = new ArrayList();
            titles = new ArrayList();
            types = new ArrayList();


            try {
                selectedIndex = 0;
                // content types: 203 recipes, 201 media, 213 articles
                types.add(203);
                titles.add("طرز تهیه");
                urls.add("https://api.recipes.example/v1/recipe/liked-ones");

                types.add(201);
                titles.add("عکس یا ویدیو");
                urls.add("https://api.recipes.example/v1/media/liked-ones");

                types.add(213);
                titles.add("مقاله");
                urls.add("https://api.recipes.example/v1/article/liked-ones");

            } catch (Exception e) {
                Logger.logSilently(e);

                success = false;
            }
            return null;
        }

        private void configureTab(TabLayout.Tab tab, int position) {
            // TabLayoutMediator calls this once per page to label the tab; titles must have an
            // entry for every position in urls.
            tab.setText((CharSequence) titles.get(position));
        }

        protected void onPostExecute(String result) {
            // A thrown exception and an empty list both lead to the retry branch.
            if (success&&!urls.isEmpty()) {
                // For example, an index of 3 with 3 urls is out of range and becomes 0.
                if (selectedIndex < 0 || selectedIndex >= urls.size()) {
                    selectedIndex = 0;
                }
                ViewPager2 viewPager = findViewById(R.id.myViewPager);
                TabPagerAdapter adapterViewPager = new TabPagerAdapter(Ac_LikedOnes.this, types, titles, urls);
                viewPager.setAdapter(adapterViewPager);
                TabLayout tabLayout = findViewById(R.id.tabs);
                // MODE_FIXED shows all tabs at once, each with an equal share of the width.
                tabLayout.setTabMode(TabLayout.MODE_FIXED);

                TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                        (tab, position) -> configureTab(tab, position));
                // attach() needs the ViewPager2 to already have an adapter, which is why
                // setAdapter comes first.
                mediator.attach();

                // Keeps one page on each side of the current one alive, so from the middle tab
                // both neighbours stay created.
                viewPager.setOffscreenPageLimit(1);
                // false jumps straight to the tab without a scroll animation.
                viewPager.setCurrentItem(selectedIndex, false);
                findViewById(R.id.ll_loading).setVisibility(View.GONE);
            } else {
                findViewById(R.id.newpbar).setVisibility(View.GONE);
                findViewById(R.id.retry).setVisibility(View.VISIBLE);
                TextView tv_errr = findViewById(R.id.tv_error);
                // This failure text differs from the one shown in the offline case.
                tv_errr.setText("تلاش دوباره");
                tv_errr.setVisibility(View.VISIBLE);
                // Same retry flow as in onCreate: recheck the connection, then either start a
                // fresh task or show the error again.
                findViewById(R.id.ll_loading).setOnClickListener(view -> {
                    if (NetworkUtils.isOnline(
                            getApplicationContext())) {

                        findViewById(R.id.tv_error).setVisibility(View.GONE);
                        findViewById(R.id.retry).setVisibility(View.GONE);
                        findViewById(R.id.newpbar).setVisibility(View.VISIBLE);

                        new LoadTabsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {

                        tv_errr.setVisibility(View.VISIBLE);
                        findViewById(R.id.retry).setVisibility(View.VISIBLE);
                        findViewById(R.id.newpbar).setVisibility(View.GONE);
                        tv_errr.setText("تلاش دوباره");
                    }

                });
            }
        }
    }

    /**
     * Receives the task's lists as references and indexes them by page position.
     */
    private static class TabPagerAdapter extends FragmentStateAdapter {
        ArrayList titles;
        ArrayList urls;
        ArrayList types;

        TabPagerAdapter(FragmentActivity fm, ArrayList types, ArrayList t, ArrayList u) {
            super(fm);
            this.titles = t;
            this.urls = u;
            this.types = types;
        }

        @Override
        @NonNull
        public Fragment createFragment(int position) {
            // Each list element is a boxed Integer from add(203) and the others, so the cast
            // unboxes it to pick the fragment class.
            switch ((int) types.get(position)) {
                case 203:
                    return Frag_Recipes.newInstance((int) types.get(position), (String) urls.get(position));
                case 213:
                    return Frag_Articles.newInstance((int) types.get(position), (String) urls.get(position));
                case 201:
                    return Frag_Pictures.newInstance((int) types.get(position), (String) urls.get(position));
                // Any code other than 203, 213 and 201 falls back to the pictures fragment, with
                // type 1000 and the entry's url.
                default:
                    // unknown content type
                    return Frag_Pictures.newInstance(1000, (String) urls.get(position));

            }
        }

        @Override
        public int getItemCount() {
            // The page count follows urls alone, so types and titles must be at least as long.
            return urls.size();
        }
    }
}
