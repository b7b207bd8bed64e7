package ir.tapsell.plus;

import java.util.ArrayList;

/**
 * Told by TabConfigLoader the page's tabs (types, URLs, names, the tab to open first and the
 * off-screen page limit), or that they could not be loaded.
 */
public interface TabLoadListener {
    void onLoadFailed();

    void onTabsLoaded(ArrayList<Integer> types, ArrayList<String> urls, ArrayList<String> names, int defaultIndex, int offScreenLimit);
}
