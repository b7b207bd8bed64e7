/*
 * Shows a search box above a tab strip and a pager, and each new search term starts an
 * asynchronous tab load whose titles, indexes and JSON payloads become pager pages with matching
 * tabs. The field searchTerm_old holds the last submitted term and is also the term the loader
 * receives, so search() must set it before getTabItems() runs. The listener built in
 * onActivityCreated sends a successful result to loadTabs and a failure to showError. The loading
 * panel in showError can be tapped, and it retries the load when the device is online. The pager's
 * page callback stores the selected page in overwrittenDefIndex, and the next load receives it as
 * its default index.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ir.zendatia.papillon.papillonchef.util3.TabFragmentStateAdapter;
import ir.tapsell.plus.TabConfigLoader;
import ir.tapsell.plus.TabLoadListener;

import java.util.ArrayList;

public class Frag_Search extends Fragment {

    Context ctx;
    View myView;
    TabLoadListener onTabFetchListener;
    EditText search_et_term;
    String searchTerm_old;
    /**
     * Last page the user selected; every new loader gets it so a reload can return to the same
     * tab. It is reset to 0 during first setup.
     */
    int overwrittenDefIndex = 0;
    /**
     * Page type given to both the loader and the adapter; onCreate sets it to 8.
     */
    int tabPageType;
    /**
     * Loader currently in flight, kept so that a newer load can cancel it.
     */
    TabConfigLoader tabConfigLoader;
    /**
     * Mediator from the previous loadTabs call, kept so it can be detached before a new one binds
     * the same tab strip.
     */
    TabLayoutMediator tabLayoutMediator;

    /**
     * Starts a tab load only while the hosting activity is present; otherwise it does nothing and
     * the screen stays as it is.
     */
    private void getTabItems() {
        if (Helper.isActivityPresent(getActivity())) {
            // The loader receives searchTerm_old, so callers must store the new term before
            // calling this. A load still running is cancelled, so its older tabs cannot land last.
            if (tabConfigLoader != null)
                tabConfigLoader.cancel(false);
            tabConfigLoader = new TabConfigLoader(ctx, tabPageType, onTabFetchListener, overwrittenDefIndex, null, null,searchTerm_old);
            // The thread-pool executor lets this load run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            tabConfigLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Rebuilds the pager from one load result. The three lists go to a fresh adapter together, so
     * entry i of each list describes page i, and each tab's text is read from tabs_titles by
     * position. If anything throws, the exception is recorded and the loading panel stays visible.
     */
    private void loadTabs(ArrayList<Integer> tabs_index, ArrayList<String> tabs_jsons, ArrayList<String> tabs_titles, int selectedTabDefaultIndex) {
        try {
            if (Helper.isActivityPresent(getActivity())) {
                ViewPager2 myViewPager = myView.findViewById(R.id.myViewPager);
                TabFragmentStateAdapter tabFragmentStateAdapter = new TabFragmentStateAdapter(this, tabPageType, tabs_index, tabs_titles, tabs_jsons);
                myViewPager.setAdapter(tabFragmentStateAdapter);
                tabFragmentStateAdapter.notifyDataSetChanged();
                TabLayout tabLayout = myView.findViewById(R.id.tabs);
                // The old mediator is detached first so it stops reacting to the pager and tab
                // strip that the new mediator now drives.
                if (tabLayoutMediator != null)
                    tabLayoutMediator.detach();
                TabLayoutMediator m = new TabLayoutMediator(tabLayout, myViewPager, (tab, position) -> tab.setText(tabs_titles.get(position)));
                m.attach();
                tabLayoutMediator = m;
                // Keeps one page on each side of the current page alive.
                myViewPager.setOffscreenPageLimit(1);
                // Jumps to the page without animation. selectedTabDefaultIndex comes from the
                // loader, which was handed overwrittenDefIndex when it was created.
                myViewPager.setCurrentItem(selectedTabDefaultIndex, false);

                // Hidden only once the pages are in place; showError makes it visible again after
                // a failure.
                myView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    public static Frag_Search newInstance() {

        return new Frag_Search();
    }

    private void search() {
        Ac_Picture.hideSoftKeyboard(getActivity(), search_et_term);
        String searchTerm = search_et_term.getText().toString().trim();
        if (searchTerm.isEmpty()){
            searchTerm="@emptySearchTerm";
        }

        if (!searchTerm.equals(searchTerm_old)) {
            searchTerm_old=searchTerm;
            getTabItems();
        }
    }

    /**
     * Turns the loading panel into a retry panel: the spinner is hidden, the retry view and
     * message are shown, and the whole panel becomes clickable.
     */
    private void showError(String msg) {
        myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
        myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView errorView = myView.findViewById(R.id.tv_error);
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
        myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when online, and it reuses searchTerm_old, so a retry repeats the
                // last submitted search.
                if (NetworkUtils.isOnline(ctx.getApplicationContext())) {
                    myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                    myView.findViewById(R.id.retry).setVisibility(View.GONE);
                    myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                    getTabItems();
                } else {
                    // While offline, the retry panel stays up and the message is replaced by the
                    // fixed offline text.
                    errorView.setVisibility(View.VISIBLE);
                    myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                    myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                    errorView.setText("ارتباط با اینترنت برقرار نیست.");
                }
            }
        });
    }

    /**
     * Wires up the listeners and starts the first load. It relies on myView from onCreateView and
     * on ctx from onCreate having been set already.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
            onTabFetchListener = new TabLoadListener() {

                @Override
                public void onLoadFailed() {
                    showError("تلاش دوباره");
                }

                @Override
                public void onTabsLoaded(ArrayList<Integer> tabs_index, ArrayList<String> tabs_jsons, ArrayList<String> tabs_titles, int selectedTabDefaultIndex, int selectedTabType) {
                    loadTabs(tabs_index, tabs_jsons, tabs_titles, selectedTabDefaultIndex);
                }
            };
            search_et_term = myView.findViewById(R.id.search_et_term);
            search_et_term.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) { // search pressed and perform your functionality.
                        search();
                    }
                    // Returning false leaves the action unconsumed, so the keyboard's own handling
                    // still runs after search().
                    return false;
                }
            });
            myView.findViewById(R.id.rel_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search();
                }
            });
            // Starting with the marker means the first load asks for the empty-search tabs, and a
            // blank submission afterwards does not reload.
            searchTerm_old="@emptySearchTerm";

            ViewPager2 myViewPager = myView.findViewById(R.id.myViewPager);
            myViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    overwrittenDefIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);

                }
            });


            overwrittenDefIndex = 0;
            // When the device is offline at startup nothing is loaded; the first load can then
            // only start through the retry panel that showError sets up.
            if (NetworkUtils.isOnline(ctx.getApplicationContext())) {
                getTabItems();
            } else {
                showError("ارتباط با اینترنت برقرار نیست.");
            }
        } catch (Exception ee) {
            Logger.recordException(ee);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity();
        tabPageType=8;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        myView = inflater.inflate(R.layout.frag_search, container, false);
        return myView;
    }
}
