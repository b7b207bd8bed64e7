/*
 * Runs the picture and video upload screens end to end under Robolectric, with native graphics so
 * that real bitmaps decode. Each test grants permissions, then plays the other apps' part: it
 * reads the intent each click starts with getNextStartedActivityForResult and answers with
 * receiveResult. Control passes from the camera or gallery to UCrop or Ac_VideoTrimmer and back to
 * the upload screen. Uploads are checked by signing in, sending, waiting for the screen to finish,
 * and querying the server's media list for a word from the caption.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import ir.tapsell.plus.UriPaths;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Upload a picture (the camera's photo, cropped) and a video (picked, trimmed, a cover frame chosen); the server keeps them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked pictures are decoded for the preview
public class UploadJobsTest {

    @Test
    public void uploadPictureTakesCropsShowsAndSends() throws Exception {
        // The permissions are granted on the application before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // opened for a recipe, as the recipe page does
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_UploadPicture.class)
                .putExtra("hid", "r1001").putExtra("name", "Saffron rice");
        // The name extra pre-fills the food name field.
        Ac_UploadPicture screen = Robolectric.buildActivity(Ac_UploadPicture.class, open).setup().get();
        assertEquals("Saffron rice", ((EditText) screen.findViewById(R.id.otpic_send_et_foodname)).getText().toString());

        screen.findViewById(R.id.profile_btn_sendwithcamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers with null data. The next test shows that the crop then starts from
        // the output uri the screen gave the camera.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The test writes the cropped file itself, a 300x200 JPEG, at the output uri the screen
        // handed UCrop.
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 81, 0));
        try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The width and height extras match the bitmap that was written.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, out)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 300).putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 200));
        // Once the crop is back, the pager shows the photo and the placeholder image is hidden.
        Wait.until("the cropped photo shows", () -> screen.findViewById(R.id.multi_pic_view_pager_parent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.img_otpic).getVisibility());

        // The sign-in only has to happen before the upload click.
        SignIn.asReza(screen);
        ((EditText) screen.findViewById(R.id.et_picture_caption)).setText("golden crust with barberries #tahdig");
        screen.findViewById(R.id.profile_btn_uploadpic).performClick();
        Wait.until("the picture is sent", screen::isFinishing);
        // The caption word barberries finds the new entry. Its media value is 1, while the video
        // test expects 2.
        JSONArray sent = HttpHelper.getJson("https://api.kitchenapp.example/v1/media/list?q=barberries", null, screen).getJSONArray("pictures");
        assertEquals(1, sent.length());
        assertEquals("Saffron rice", sent.getJSONObject(0).getString("name"));
        assertEquals(1, sent.getJSONObject(0).getInt("media"));
    }

    @Test
    public void cameraPhotoIsCroppedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The controller is kept so the same screen can be recreated after the camera starts.
        org.robolectric.android.controller.ActivityController<Ac_UploadPicture> controller = Robolectric.buildActivity(Ac_UploadPicture.class).setup();
        controller.get().findViewById(R.id.profile_btn_sendwithcamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The output uri handed to the camera is kept to compare after recreation.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the system recreates the screen while the camera app is in front
        Ac_UploadPicture screen = controller.recreate().get();
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue("the taken photo goes on to cropping", crop != null);
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // The crop must start from the camera's output uri, so that uri has to survive the
        // recreation.
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void aVideoRecordedWithTheCameraGoesOnToTrimming() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ac_UploadVideo screen = Robolectric.buildActivity(Ac_UploadVideo.class).setup().get();
        screen.findViewById(R.id.profile_btn_sendwithcamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // the camera app records into the media store row it was handed
        String recorded = UriPaths.getPath(screen, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(recorded.endsWith(".mp4"));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult trim = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue("the recorded video goes on to trimming", trim != null);
        assertEquals(Ac_VideoTrimmer.class.getName(), trim.intent.getComponent().getClassName());
        // The trimmer receives the same path the camera recorded to.
        assertEquals(recorded, trim.intent.getStringExtra("EXTRA_VIDEO_PATH"));
    }

    @Test
    public void uploadVideoPicksTrimsAndChoosesACoverFrame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the device's video: 10 s, one video track (the media framework's stand-in holds its samples)
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.mp4");
        // An empty file gives the path a real file. The track and the duration for that path are
        // registered with Robolectric's media shadows.
        new FileOutputStream(video).close();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // The duration is in microseconds, so 10_000_000 is 10 s. The retriever's "10000" below is
        // the same 10 s in milliseconds.
        format.setLong(MediaFormat.KEY_DURATION, 10_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");

        Ac_UploadVideo screen = Robolectric.buildActivity(Ac_UploadVideo.class).setup().get();
        screen.findViewById(R.id.profile_btn_sendwithgallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        ShadowActivity.IntentForResult trim = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Ac_VideoTrimmer.class.getName(), trim.intent.getComponent().getClassName());
        assertEquals(video.getPath(), trim.intent.getStringExtra("EXTRA_VIDEO_PATH"));
        Ac_VideoTrimmer trimmer = Robolectric.buildActivity(Ac_VideoTrimmer.class, trim.intent).setup().get();
        // The trimmer's buttons are found by position: the timeline's third child holds them, and
        // its second child saves the range.
        ViewGroup trimmerButtons = (ViewGroup) ((ViewGroup) trimmer.findViewById(R.id.timeLine)).getChildAt(2);
        trimmerButtons.getChildAt(1).performClick(); // save the range
        Wait.until("the trimmed video comes back", trimmer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        String trimmed = shadowOf(trimmer).getResultIntent().getStringExtra("path");
        // The trimmed file must have been written with content.
        assertTrue(new File(trimmed).length() > 0);

        // The trimmed file is a new path to the shadow, so its 10 s duration is registered before
        // the screen reads it.
        ShadowMediaMetadataRetriever.addMetadata(trimmed, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        shadowOf(screen).receiveResult(trim.intent, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_frame).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.img_otpic).getVisibility());
        SeekBar frame = screen.findViewById(R.id.seekBar1);
        // The seek bar's max equals the duration in milliseconds, 10000.
        assertEquals(10000, frame.getMax());
        // 65000 / 10 is 6500 ms. The label shows 00:06, so the half second is dropped, not rounded
        // up.
        frame.setProgress(65000 / 10); // 6.5 s
        assertEquals("پیش نمایش (00:06)", ((TextView) screen.findViewById(R.id.tv_frame)).getText().toString());

        SignIn.asReza(screen);
        ((EditText) screen.findViewById(R.id.otpic_send_et_foodname)).setText("Sholeh zard");
        ((EditText) screen.findViewById(R.id.et_picture_caption)).setText("slow cooked saffron pudding");
        screen.findViewById(R.id.profile_btn_uploadpic).performClick();
        Wait.until("the video is sent", screen::isFinishing);
        JSONArray sent = HttpHelper.getJson("https://api.kitchenapp.example/v1/media/list?q=pudding", null, screen).getJSONArray("pictures");
        assertEquals(1, sent.length());
        assertEquals("Sholeh zard", sent.getJSONObject(0).getString("name"));
        // media is 2 for the video, while the picture test expects 1.
        assertEquals(2, sent.getJSONObject(0).getInt("media"));
    }
}
