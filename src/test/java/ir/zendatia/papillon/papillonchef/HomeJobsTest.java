package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MP's shell: the bottom bar switches the pages, the side menu opens and its entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static MP openMain() throws InterruptedException {
        MP mp = Robolectric.buildActivity(MP.class).setup().get();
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
        assertEquals("خانه", bar.getItem(2).getTitle(mp));
        assertEquals(2, pager.getCurrentItem());

        bar.setCurrentItem(1); // pictures: no toolbar, the send menu shows
        Wait.until("the pictures page", () -> pager.getCurrentItem() == 1);
        assertEquals(View.GONE, mp.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());

        bar.setCurrentItem(4); // articles: toolbar back, no send menu
        Wait.until("the articles page", () -> pager.getCurrentItem() == 4);
        assertEquals(View.VISIBLE, mp.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void sideMenuOpensAndOpensScreens() throws Exception {
        MP mp = openMain();
        DrawerLayout drawer = mp.findViewById(R.id.drawer_layout);
        mp.findViewById(R.id.menuLogo).performClick();
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        Wait.until("the side menu opens", () -> {
            mp.getWindow().getDecorView().draw(frame); // a frame moves the slide on
            return drawer.isDrawerOpen(Gravity.END);
        });

        mp.findViewById(R.id.rel_Settings).performClick();
        assertEquals(Ac_Settings.class.getName(), shadowOf(mp).getNextStartedActivity().getComponent().getClassName());
        mp.findViewById(R.id.rel_cart).performClick();
        assertEquals(Ac_Cart.class.getName(), shadowOf(mp).getNextStartedActivity().getComponent().getClassName());
        mp.findViewById(R.id.menu_cats_rel).performClick();
        assertEquals(Ac_Categories.class.getName(), shadowOf(mp).getNextStartedActivity().getComponent().getClassName());
    }
}
