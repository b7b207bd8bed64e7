/*
 * Handles a failed compression stream by printing the error, hiding the loading dialog and showing
 * the upload-failure message on the activity.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import io.reactivex.functions.Consumer;

class UploadErrorCallback implements Consumer {

    final UploadStoryCallback uploadCallback;

    UploadErrorCallback(final UploadStoryCallback uploadStoryCallback) {
        this.uploadCallback = uploadStoryCallback;
    }

    public void onUploadError(Throwable t) {
        t.printStackTrace();
        uploadCallback.story.hideLoading();
        uploadCallback.story.showSnackbar("مشکلی در ارسال استوری پیش آمد.");
    }

    @Override
    public void accept(Object throwable) {
        onUploadError((Throwable) throwable);
    }
}
