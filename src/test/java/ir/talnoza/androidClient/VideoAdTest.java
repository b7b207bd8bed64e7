package ir.talnoza.androidClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import ir.zendatia.papillon.papillonchef.Wait;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import server.AdEvents;

/** The talnoza video ad from its public call: it plays, a full view is reported and leaves RESULT_OK, a tap opens the advertiser's app. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    @Test
    public void fullViewIsReportedThenATapOpensTheAdvertisedApp() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(VideoAd.play(caller, "tz-pub-5"));
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        TalnoZaVideoActivity ad = Robolectric.buildActivity(TalnoZaVideoActivity.class, started).setup().get();
        ShadowVideoView video = shadowOf(ad.video);
        Wait.until("the video plays", () -> video.getCurrentVideoState() == ShadowVideoView.START);
        assertTrue(video.getVideoURIString().endsWith("/v/ad.mp4"));

        video.getOnCompletionListener().onCompletion(null);
        Wait.until("a full view leaves RESULT_OK", () -> shadowOf(ad).getResultCode() == Activity.RESULT_OK);
        // the video's fetch, then the report of its view
        assertEquals(2, Collections.frequency(AdEvents.all(), "GET /test/test.txt"));

        // no market app: the tap opens the app's web page
        ad.videoWrapper.performClick();
        Uri web = shadowOf(ad).getNextStartedActivity().getData();
        assertEquals("http", web.getScheme());
        assertEquals("ir.talnoza.placeholder", web.getQueryParameter("id"));

        // with a market app: the tap opens it there
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=ir.talnoza.placeholder"));
        ResolveInfo marketApp = new ResolveInfo();
        marketApp.activityInfo = new ActivityInfo();
        marketApp.activityInfo.packageName = "market";
        marketApp.activityInfo.name = "market.Details";
        shadowOf(ad.getPackageManager()).addResolveInfoForIntent(market, marketApp);
        ad.videoWrapper.performClick();
        assertEquals(market.getData(), shadowOf(ad).getNextStartedActivity().getData());
    }
}
