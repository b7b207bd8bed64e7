package ir.zendatia.papillon.papillonchef.story.create;

import ir.zendatia.papillon.papillonchef.Helper;
import android.graphics.Bitmap;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.Gb;
import ir.tapsell.plus.a3;
import ir.tapsell.plus.fJ;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.io.File;

import org.json.JSONObject;

/**
 * Runs after the editor has saved the image. It reads the compression settings and compresses the
 * file, then passes the result to CompressedFileCallback or UploadErrorCallback. It keeps the
 * activity and the views JSON captured before the save.
 */
class UploadStoryCallback implements PhotoEditor.OnSaveListener {

    final Ac_Create_Story story;
    final JSONObject viewsJson;

    UploadStoryCallback(final Ac_Create_Story story, final JSONObject viewsJson) {
        this.story = story;
        this.viewsJson = viewsJson;
    }

    @Override
    public void onFailure(Exception exception) {
        story.hideLoading();
        story.showSnackbar("مشکلی در ارسال استوری پیش آمد.");
    }

    @Override
    public void onSuccess(String imagePath) {
        try {
            // Quality defaults to 80. A max width or height of 0 means that limit is never set on
            // the compressor.
            int quality = Helper.getIntSharedPreferencesWithKey(story,
                    "sp_upload_story_compress_quality",
                    80
            );

            int maxWidth = Helper.getIntSharedPreferencesWithKey(story,
                    "sp_upload_story_max_width",
                    0
            );

            int maxHeight = Helper.getIntSharedPreferencesWithKey(story,
                    "sp_upload_story_max_height",
                    0
            );

            Gb compressor = new Gb(story);

            if (maxWidth != 0)
                compressor.f(maxWidth);
            if (maxHeight != 0)
                compressor.e(maxHeight);

            //compress image
            compressor.g(quality)
                    .c(Bitmap.CompressFormat.JPEG)
                    .d(story.getCacheDir().getAbsolutePath())
                    .b(new File(imagePath), "FinalStoryImage.jpg")
                    .m(fJ.a())
                    .g(a3.a())
                    .i(
                            // On Success
                            new CompressedFileCallback(this),
                            // On Error
                            new UploadErrorCallback(this)
                    );
        } catch (Exception e) {
            Logger.recordException(e);
            story.hideLoading();
            story.showSnackbar("مشکلی در ارسال استوری پیش آمد.");
        }
    }
}
