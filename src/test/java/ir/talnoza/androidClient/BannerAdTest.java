/*
 * Builds a BannerAdView in a Robolectric activity and checks the URL of the page it loads: https
 * scheme, the talnoza.ir host, and the publisher id passed to the constructor as a query
 * parameter.
 */
package ir.talnoza.androidClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import ir.zendatia.papillon.papillonchef.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The talnoza banner from its public constructor: it asks its server for the banner page. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void bannerPageIsAskedForOverHttps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity, null, "tz-pub-5", "normal");
        // The page is requested asynchronously, so the test polls until the shadow records a
        // loaded URL before parsing it.
        Wait.until("the banner asks for its page", () -> shadowOf(banner).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf(banner).getLastLoadedUrl());
        assertEquals("https", page.getScheme());
        assertEquals("talnoza.ir", page.getHost());
        assertEquals("tz-pub-5", page.getQueryParameter("publisherId"));
    }
}
