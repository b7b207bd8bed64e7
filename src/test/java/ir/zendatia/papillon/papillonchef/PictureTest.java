/*
 * Robolectric tests for Ac_Picture. Each test opens the page with a view intent that carries a
 * media link. It then drives the page's buttons and dialogs and checks the result in three places:
 * on screen, in the shadowed download, notification and dialog services, and in the media's JSON
 * read back from the server with HttpHelper. open builds the intent. openVideoWithItsOptions adds
 * a wait until the video's header and options button are bound, so the download tests can click
 * straight through the chain of option dialogs. Tests that act for an account sign in before the
 * page opens, and content that loads later is checked only after a Wait.until.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import ir.tapsell.plus.NumberFormatter;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** A picture page and a video page, opened by their links: the post, a like kept by the server, the video download. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    /**
     * The link becomes the intent's data, and the intent is limited to this app's package and
     * aimed explicitly at Ac_Picture. The page therefore learns which media to show from the link
     * itself, and setup() runs the activity through to resumed.
     */
    static Ac_Picture open(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .setClass(RuntimeEnvironment.getApplication(), Ac_Picture.class);
        return Robolectric.buildActivity(Ac_Picture.class, view).setup().get();
    }

    /** The video page once its download info is loaded and the header that shows it, with its options button, is bound. */
    static Ac_Picture openVideoWithItsOptions() throws Exception {
        Ac_Picture page = open("https://kitchenapp.example/video/m2004");
        // Clicking the options button before its header is bound would find no view, or a button
        // with no listener, so the wait requires both as well as the loaded saveVideoInfo.
        Wait.until("the video's download info and options are there", () -> page.saveVideoInfo != null
                && page.findViewById(R.id.img_more) != null && page.findViewById(R.id.img_more).hasOnClickListeners());
        return page;
    }

    @Test
    public void pictureShowsThePostAndItsLikeReachesTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Signs in on a bare throwaway Activity before the page is built, so a session already
        // exists when the picture loads and when the like is sent.
        SignIn.asReza(Robolectric.buildActivity(Activity.class).setup().get());
        Ac_Picture page = open("https://kitchenapp.example/picture/m2001");
        // the title is in the list's header, which the page adds when its load lands (after setup() when the answer is slow)
        Wait.until("the picture is loaded", () -> page.findViewById(R.id.tv_picture_title) != null
                && "زرشک پلوی من".equals(((TextView) page.findViewById(R.id.tv_picture_title)).getText().toString()));
        TextView likes = page.findViewById(R.id.tv_like_num);
        // The count starts at one and is compared in the same NumberFormatter form the page uses
        // for numbers.
        assertEquals(NumberFormatter.format(1), likes.getText().toString());

        page.findViewById(R.id.img_like).performClick();
        Wait.until("the like is counted", () -> likes.getText().toString().equals(NumberFormatter.format(2)));
        // The like_on icon shows only the local state. Fetching the media again through
        // HttpHelper, and finding like_num at 2, proves the server counted the like too.
        assertEquals(R.drawable.like_on, shadowOf(((android.widget.ImageView) page.findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId());
        assertEquals(2, HttpHelper.getJson("https://api.kitchenapp.example/v1/media/get/m2001", null, context)
                .getJSONObject("picture").getInt("like_num"));
    }

    @Test
    public void videoIsDownloadedFromItsOptions() throws Exception {
        Ac_Picture page = openVideoWithItsOptions();
        page.findViewById(R.id.img_more).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.tv_download).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // This is the second dialog in the chain: options, then download, then the choice of
        // downloader.
        download.findViewById(R.id.tv_download2).performClick(); // with the system's download manager

        DownloadManager manager = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Exactly one request must be queued by this choice.
        assertEquals(1, shadow.getRequestCount());
        // The shadow stores each request under the id that enqueue returned, and the test never
        // sees that id. Ids from 0 to 999 are probed, stopping at the first stored request.
        DownloadManager.Request request = null;
        for (long id = 0; request == null && id < 1000; id++)
            request = shadow.getRequest(id);
        assertEquals("https://cdn.recipes.example/files/p/m2004.mp4", shadowOf(request).getUri().toString());
    }

    @Test
    public void videoDownloadedWithProgressOpensFromItsNotification() throws Exception {
        // as on a device, the public Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Ac_Picture page = openVideoWithItsOptions();
        page.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        // tv_download3 is the other downloader choice; this test gets its result through a
        // notification rather than a queued request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download3).performClick(); // with Fetch and its notification

        NotificationManager notifications = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a notification that carries a content intent can open anything when tapped, so the
        // wait and the pick both filter on it and take the first such one.
        Wait.until("the finished download's notification", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> n.contentIntent != null));
        Notification done = shadowOf(notifications).getAllNotifications().stream().filter(n -> n.contentIntent != null).findFirst().get();
        // a tap hands the video to a player: the player reads the downloaded file through the intent's uri
        Intent view = shadowOf(done.contentIntent).getSavedIntent();
        // Reading one byte that is not -1 shows that the intent's uri resolves to a file that
        // exists and holds data.
        try (InputStream video = page.getContentResolver().openInputStream(view.getData())) {
            assertTrue(video.read() != -1);
        }
    }

    @Test
    public void videoQualitiesListOnlyPlayableOnes() throws Exception {
        Ac_Picture page = open("https://kitchenapp.example/video/m2004");
        Wait.until("the video is set up", () -> page.video_currentVideo != null);
        // The page must start on the 360 quality once the video is set up.
        assertEquals("360", page.video_currentVideo.getQuality());
        page.findViewById(R.id.fl_quality).performClick();
        // Runs the main-thread work the click posted, so the quality sheet is showing before it is
        // fetched as the latest dialog.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        androidx.recyclerview.widget.RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.quality_container);
        // Only one quality row is expected, so qualities the page cannot play are left out of the
        // sheet.
        assertEquals(1, sheet.getAdapter().getItemCount());
    }

    @Test
    public void closingCommentsOnMyPictureReachesTheServer() throws Exception {
        SignIn.asReza(Robolectric.buildActivity(Activity.class).setup().get());
        Ac_Picture page = open("https://kitchenapp.example/picture/m2001");
        // the title is in the list's header, which the page adds when its load lands (after setup() when the answer is slow)
        Wait.until("the picture is loaded", () -> page.findViewById(R.id.tv_picture_title) != null
                && "زرشک پلوی من".equals(((TextView) page.findViewById(R.id.tv_picture_title)).getText().toString()));
        page.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close_commenting).performClick();
        // Closing comments asks for confirmation first, and only the positive button sends the
        // change.
        android.app.AlertDialog sure = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait watches the page's own myPicture state; the server's copy must then report
        // cm_allowed as 0.
        Wait.until("commenting is closed", () -> page.myPicture.l == 2);
        assertEquals(0, HttpHelper.getJson("https://api.kitchenapp.example/v1/media/get/m2001", null, RuntimeEnvironment.getApplication())
                .getJSONObject("picture").getInt("cm_allowed"));
    }
}
