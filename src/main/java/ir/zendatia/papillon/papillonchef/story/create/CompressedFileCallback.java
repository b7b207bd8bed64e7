/*
 * Receives the compressed story file from the Compressor stream in UploadStoryCallback and starts
 * a StoryUploadTask on the thread pool. It passes along the activity, its editor view, the saved
 * items JSON and its current progress dialog.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.os.AsyncTask;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Define a callback to be invoked when a compressed file is created.
 */
class CompressedFileCallback implements Consumer {

    final UploadStoryCallback uploadCallback;

    CompressedFileCallback(final UploadStoryCallback uploadStoryCallback) {
        this.uploadCallback = uploadStoryCallback;
    }

    public void startUpload(File file) {
        StoryUploadTask task = new StoryUploadTask(
                uploadCallback.story,
                file,
                uploadCallback.story.mPhotoEditorView,
                uploadCallback.viewsJson,
                uploadCallback.story.mProgressDialog);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void accept(Object file) {
        // The raw Consumer receives an Object, which is cast to the File that compression
        // produced.
        startUpload((File) file);
    }
}
