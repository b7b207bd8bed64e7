/*
 * Tests MP's shell and its pages with the server's data. openMain and built return an MP only once
 * the bottom bar holds five items. areasOf locates a Frag_Items by its ITEMS_CACHE_KEY argument
 * once it shows the expected number of areas. The tests switch pages through the bar, open the
 * side menu by drawing frames, and follow the slider, the picture tabs, a caption result and the
 * articles list. Started screens are read from the activity's shadow rather than launched, except
 * where a test builds the next activity itself.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MP's shell and pages: bottom bar, side menu, the home slider, the picture tabs and the articles page, with the server's data. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static MP openMain() throws InterruptedException {
        return built(Robolectric.buildActivity(MP.class).setup().get());
    }

    /** The main screen once MP's settings task has built its drawer and then its bottom bar. */
    public static MP built(MP mp) throws InterruptedException {
        // Five bar items are the signal that setup finished both the drawer and the bar. The
        // method is public so other tests can wait on an MP they built themselves.
        AHBottomNavigation bar = mp.findViewById(R.id.bottom_navigation);
        Wait.until("the main screen is built", () -> bar.getItemsCount() == 5);
        return mp;
    }

    @Test
    public void bottomBarSwitchesPages() throws Exception {
        MP mp = openMain();
        AHBottomNavigation bar = mp.findViewById(R.id.bottom_navigation);
        ViewPager2 pager = mp.findViewById(R.id.view_pager);
        FloatingActionMenu fab = mp.findViewById(R.id.floating_action_button);
        assertEquals(5, bar.getItemsCount());
        // Index 2 is the home item, and the pager starts on it.
        assertEquals("خانه", bar.getItem(2).getTitle(mp));
        assertEquals(2, pager.getCurrentItem());

        // The pager follows the bar change afterwards, so the page index is waited for rather than
        // asserted at once.
        bar.setCurrentItem(1); // pictures: no toolbar, the send menu shows
        Wait.until("the pictures page", () -> pager.getCurrentItem() == 1);
        assertEquals(View.GONE, mp.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());

        bar.setCurrentItem(4); // articles: toolbar back, no send menu
        Wait.until("the articles page", () -> pager.getCurrentItem() == 4);
        assertEquals(View.VISIBLE, mp.findViewById(R.id.toolbar).getVisibility());
        // Waits for the articles page's single area so its load finishes inside this test.
        areasOf(mp, "article_items_v340", 1); // its load ends within this test, not in the next one's setup
    }

    @Test
    public void sideMenuOpensAndOpensScreens() throws Exception {
        MP mp = openMain();
        DrawerLayout drawer = mp.findViewById(R.id.drawer_layout);
        mp.findViewById(R.id.menuLogo).performClick();
        // An offscreen 720×1280 bitmap serves only as a target for drawing frames.
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        Wait.until("the side menu opens", () -> {
            // The drawer's slide advances only as frames are drawn, so each poll draws the whole
            // window once.
            mp.getWindow().getDecorView().draw(frame); // a frame moves the slide on
            return drawer.isDrawerOpen(Gravity.END);
        });

        mp.findViewById(R.id.rel_Settings).performClick();
        // getNextStartedActivity hands back the started intents one at a time in order, so each
        // click's intent is checked right after it.
        assertEquals(Ac_Settings.class.getName(), shadowOf(mp).getNextStartedActivity().getComponent().getClassName());
        mp.findViewById(R.id.rel_cart).performClick();
        assertEquals(Ac_Cart.class.getName(), shadowOf(mp).getNextStartedActivity().getComponent().getClassName());
        mp.findViewById(R.id.menu_cats_rel).performClick();
        assertEquals(Ac_Categories.class.getName(), shadowOf(mp).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home or articles page's item areas, once the server's answer is shown. */
    static LinearLayout areasOf(MP mp, String cacheKey, int count) throws InterruptedException {
        // The cache key separates the home Frag_Items ("home_items_v340", 3 areas) from the
        // articles one ("article_items_v340", 1 area). The area count is what shows the answer was
        // laid out.
        LinearLayout[] areas = new LinearLayout[1];
        Wait.until("the page shows the server's areas", () -> {
            for (Fragment f : mp.getSupportFragmentManager().getFragments())
                if (f instanceof Frag_Items && cacheKey.equals(f.requireArguments().getString("ITEMS_CACHE_KEY")) && f.getView() != null
                        && ((LinearLayout) f.getView().findViewById(R.id.ll_items)).getChildCount() == count)
                    areas[0] = f.getView().findViewById(R.id.ll_items);
            return areas[0] != null;
        });
        return areas[0];
    }

    @Test
    public void homeSliderOpensWhatItsSlideSays() throws Exception {
        MP mp = openMain();
        // The first home area holds the slider's own ViewPager2, and the server sends two slides.
        ViewPager2 slider = areasOf(mp, "home_items_v340", 3).getChildAt(0).findViewById(R.id.view_pager);
        assertEquals(2, slider.getAdapter().getItemCount());
        Fragment[] slide = new Fragment[1];
        // Slides are child fragments of a page fragment, so the child managers of every added
        // fragment are flattened. The assignment inside the condition keeps the first slide that
        // has a view.
        Wait.until("the first slide shows", () -> (slide[0] = mp.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.isAdded() ? f.getChildFragmentManager().getFragments().stream() : java.util.stream.Stream.empty())
                .filter(f -> f instanceof Frag_SliderItem && f.getView() != null).findFirst().orElse(null)) != null);
        slide[0].requireView().findViewById(R.id.mySliderImage).performClick();
        Intent open = shadowOf(mp).getNextStartedActivity();
        assertEquals(Ac_Article.class.getName(), open.getComponent().getClassName());
        // The slide's id travels as the string extra "301".
        assertEquals("301", open.getStringExtra("id"));
    }

    @Test
    public void pictureTabsShowTheServersTabsAndPictures() throws Exception {
        MP mp = openMain();
        ((AHBottomNavigation) mp.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        TabLayout[] tabs = new TabLayout[1];
        // Three tabs in the pictures fragment mean the server's tab list has been applied.
        Wait.until("the server's tabs show", () -> {
            for (Fragment f : mp.getSupportFragmentManager().getFragments())
                if (f instanceof Frag_PicturesRecipesFrag && f.getView() != null
                        && ((TabLayout) f.getView().findViewById(R.id.tabs)).getTabCount() == 3)
                    tabs[0] = f.getView().findViewById(R.id.tabs);
            return tabs[0] != null;
        });
        assertEquals("عکس های تازه", tabs[0].getTabAt(0).getText().toString());
        assertEquals("دستورهای تازه", tabs[0].getTabAt(1).getText().toString());
        assertEquals("استوری ها", tabs[0].getTabAt(2).getText().toString());
        Wait.until("the first tab lists the server's pictures", () -> {
            for (Fragment f : mp.getSupportFragmentManager().getFragments())
                for (Fragment tab : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.Collections.<Fragment>emptyList())
                    if (tab instanceof Frag_Pictures && tab.getView() != null) {
                        RecyclerView list = tab.getView().findViewById(R.id.recyclerview_pictures);
                        if (list.getAdapter() != null && list.getAdapter().getItemCount() >= 4)
                            return true;
                    }
            return false;
        });
    }

    @Test
    public void captionChangedOnAPictureShowsInItsRowBelowTheStoryRow() throws Exception {
        // Signing in on a throwaway plain Activity before MP starts means MP opens already signed
        // in.
        SignIn.asSara(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        MP main = openMain();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        Frag_Pictures[] feed = new Frag_Pictures[1];
        Wait.until("the story tab lists its pictures below the story row", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof Frag_PicturesRecipesFrag && f.getView() != null) {
                    TabLayout tabs = f.getView().findViewById(R.id.tabs);
                    // Tab 2 is selected on each poll until it sticks, since the tab layout may
                    // still be filling.
                    if (tabs.getTabCount() == 3 && tabs.getSelectedTabPosition() != 2)
                        tabs.getTabAt(2).select();
                    for (Fragment tab : f.getChildFragmentManager().getFragments())
                        if (tab instanceof Frag_Pictures && ((Frag_Pictures) tab).showFeed && tab.getView() != null
                                && ((Frag_Pictures) tab).pictures.size() > 0
                                && ((RecyclerView) tab.getView().findViewById(R.id.recyclerview_pictures)).getChildCount() >= 2)
                            feed[0] = (Frag_Pictures) tab;
                }
            return feed[0] != null;
        });
        // the picture's screen hands back a new caption for the first picture (list index 0, row 1)
        Intent result = new Intent().putExtra("picture_position", 0)
                .putExtra("picture_hid", feed[0].pictures.get(0).a).putExtra("new_caption", "با سبزی تازه");
        // The result is handed straight to the adapter instead of going through an activity
        // result.
        feed[0].adapter.onPictureResult(result);
        RecyclerView list = feed[0].getView().findViewById(R.id.recyclerview_pictures);
        Wait.until("the picture's row shows the new caption", () -> {
            // Position 1 is the row for list index 0, below the story row.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            return row != null && ((TextView) row.itemView.findViewById(R.id.tv_picture_caption)).getText().toString().equals("با سبزی تازه");
        });
    }

    @Test
    public void articlesPageListsAllArticlesThatOpen() throws Exception {
        MP mp = openMain();
        ((AHBottomNavigation) mp.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        LinearLayout areas = areasOf(mp, "article_items_v340", 1);
        assertEquals("مقاله ها", ((TextView) areas.getChildAt(0).findViewById(R.id.tv_recipe_area_title)).getText().toString());
        // The area's "more" link must start Ac_AllTypeList with the same type value 212 that the
        // article tag produced.
        areas.getChildAt(0).findViewById(R.id.tv_recipe_area_more).performClick();
        Intent more = shadowOf(mp).getNextStartedActivity();
        assertEquals(Ac_AllTypeList.class.getName(), more.getComponent().getClassName());
        assertEquals(212, more.getIntExtra("type", 0));

        Ac_AllTypeList list = Robolectric.buildActivity(Ac_AllTypeList.class, more).setup().get();
        RecyclerView[] articles = new RecyclerView[1];
        Wait.until("the list shows the server's articles", () -> {
            for (Fragment f : list.getSupportFragmentManager().getFragments())
                if (f instanceof Frag_Articles && f.getView() != null) {
                    RecyclerView rv = f.getView().findViewById(R.id.recyclerview_articles);
                    // At least three articles and one bound child are required before the first
                    // card is clicked.
                    if (rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 3 && rv.getChildCount() > 0)
                        articles[0] = rv;
                }
            return articles[0] != null;
        });
        articles[0].getChildAt(0).findViewById(R.id.card_view).performClick();
        assertEquals(Ac_Article.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
