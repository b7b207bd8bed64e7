/*
 * Continues an upload once PhotoEditor has saved the canvas. It reads the compression settings
 * from shared preferences, compresses the saved JPEG into FinalStoryImage.jpg in the cache, and
 * subscribes CompressedFileCallback for success and UploadErrorCallback for failure. Both handlers
 * reach back through the story and viewsJson fields.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import ir.zendatia.papillon.papillonchef.Helper;
import android.graphics.Bitmap;

import ir.zendatia.papillon.papillonchef.Logger;

import id.zelory.compressor.Compressor;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.io.File;

import org.json.JSONObject;

class UploadStoryCallback implements PhotoEditor.OnSaveListener {

    final Ac_Create_Story story;
    final JSONObject viewsJson;

    UploadStoryCallback(final Ac_Create_Story story, final JSONObject viewsJson) {
        this.story = story;
        this.viewsJson = viewsJson;
    }

    /**
     * A failed save ends the flow here: the loading dialog is hidden and an error is shown.
     */
    @Override
    public void onFailure(Exception exception) {
        story.hideLoading();
        story.showSnackbar("مشکلی در ارسال استوری پیش آمد.");
    }

    @Override
    public void onSuccess(String imagePath) {
        try {
            // When the preferences are unset, quality is 80 and both limits are 0. A 0 limit skips
            // its setter, so the Compressor keeps its own default for that side.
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

            Compressor compressor = new Compressor(story);

            if (maxWidth != 0)
                compressor.setMaxWidth(maxWidth);
            if (maxHeight != 0)
                compressor.setMaxHeight(maxHeight);

            //compress image
            compressor.setQuality(quality)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(story.getCacheDir().getAbsolutePath())
                    .compressToFileAsFlowable(new File(imagePath), "FinalStoryImage.jpg")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            // On Success
                            new CompressedFileCallback(this),
                            // On Error
                            new UploadErrorCallback(this)
                    );
        } catch (Exception e) {
            // An exception while setting up the stream is logged and shown the same way as a
            // failed save.
            Logger.recordException(e);
            story.hideLoading();
            story.showSnackbar("مشکلی در ارسال استوری پیش آمد.");
        }
    }
}
