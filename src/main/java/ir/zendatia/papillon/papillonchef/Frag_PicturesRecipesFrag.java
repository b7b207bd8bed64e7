/*
 * Hosts tabs in a ViewPager2 whose list of tabs comes from TabConfigLoader. onCreate reads the tab
 * page type from the arguments and onCreateView inflates the layout. onActivityCreated then
 * creates the TabLoadListener and either starts the loader through getTabItems or shows the
 * offline message. The listener calls loadTabs on success, which builds the pager and the tab
 * strip, or showError on failure, whose tap handler retries getTabItems.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Frag_PicturesRecipesFrag extends Fragment {
    View myView;
    Context ctx;
    int tabPageType;
    TabLoadListener onTabFetchListener;
    public static Frag_PicturesRecipesFrag newInstance(int tabPageType){
        Frag_PicturesRecipesFrag frag = new Frag_PicturesRecipesFrag();
        Bundle args = new Bundle();
        args.putInt("TAB_PAGE_TYPE",tabPageType);
        frag.setArguments(args);
        return frag;
    }
    /**
     * Shows the loading panel with a message and a retry handler. The handler stays attached after
     * each tap: a tap while offline restores the offline message, and a later tap can retry.
     */
    private void showError(String msg){
        myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
        myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView tvError = myView.findViewById(R.id.tv_error);
        tvError.setText(msg);
        tvError.setVisibility(View.VISIBLE);
        myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isOnline(ctx.getApplicationContext())) {
                    myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                    myView.findViewById(R.id.retry).setVisibility(View.GONE);
                    myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                    getTabItems();
                } else {
                    tvError.setVisibility(View.VISIBLE);
                    myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                    myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                    tvError.setText("ارتباط با اینترنت برقرار نیست.");
                }
            }
        });
    }
    /**
     * The fetch starts only when Helper.isActivityPresent returns true for the activity. Results come back through
     * onTabFetchListener.
     */
    private void getTabItems(){
        if(Helper.isActivityPresent(getActivity())) {
            new TabConfigLoader(ctx, tabPageType, onTabFetchListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * tabIds, tabUrls and tabNames are parallel lists indexed by tab position; the adapter takes
     * them in the order ids, names, urls. Nothing is built once the activity is gone, and any
     * exception is logged.
     */
    private void loadTabs(ArrayList<Integer> tabIds, ArrayList<String> tabUrls, ArrayList<String> tabNames, int selectedTabIndex, int tabOffscreenLimit){
        try {
            if (Helper.isActivityPresent(getActivity())) {
                ViewPager2 viewPager = myView.findViewById(R.id.myViewPager);
                TabFragmentStateAdapter tabFragmentStateAdapter = new TabFragmentStateAdapter(this, tabPageType, tabIds, tabNames, tabUrls);
                viewPager.setAdapter(tabFragmentStateAdapter);
                TabLayout tabs = myView.findViewById(R.id.tabs);
                // With fewer than 4 tabs, for example 3, the strip uses fixed mode so the tabs
                // share its width.
                if (tabIds.size() < 4) {
                    tabs.setTabMode(TabLayout.MODE_FIXED);
                }
                // attach comes after setAdapter because TabLayoutMediator needs the pager's
                // adapter when it attaches. Each tab's label is the tabNames entry at its
                // position.
                new TabLayoutMediator(tabs, viewPager,
                        (tab, position) -> tab.setText(tabNames.get(position))
                ).attach();
                // ViewPager2 accepts only 1 or more here, apart from its default constant, so 0 or
                // a negative value becomes 1 while 3 stays 3.
                viewPager.setOffscreenPageLimit((tabOffscreenLimit > 0 ? tabOffscreenLimit : 1));
                // Passing false jumps to the selected tab without a scroll animation.
                viewPager.setCurrentItem(selectedTabIndex, false);
                myView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
            }
        }catch(Exception ex){
            Logger.recordException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
            // The listener must exist before getTabItems hands it to TabConfigLoader. onLoadFailed()
            // shows the retry message and onTabsLoaded() builds the tabs.
            onTabFetchListener = new TabLoadListener() {
                @Override
                public void onLoadFailed() {
                    showError("تلاش دوباره");
                }

                @Override
                public void onTabsLoaded(ArrayList tabIds, ArrayList tabUrls, ArrayList tabNames, int selectedTabIndex, int tabOffscreenLimit) {
                    loadTabs(tabIds, tabUrls, tabNames, selectedTabIndex, tabOffscreenLimit);
                }
            };
            if (NetworkUtils.isOnline(ctx.getApplicationContext())) {
                getTabItems();
            } else {
                showError("ارتباط با اینترنت برقرار نیست.");
            }
        }catch(Exception ex){
            Logger.recordException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the value stored by newInstance; getArguments() is null if the fragment was not
        // built by newInstance.
        tabPageType=getArguments().getInt("TAB_PAGE_TYPE");
        ctx=getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.myView = inflater.inflate(R.layout.tabs_galrec, container, false);
        return this.myView;
    }
}
