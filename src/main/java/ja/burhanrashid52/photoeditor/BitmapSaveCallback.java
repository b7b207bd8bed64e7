/*
 * Carries one save request from PhotoEditorImpl.saveImageAsFile through the editor view's bitmap
 * request to a SaveFileTask. Its package-private fields are read directly by that task.
 */
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

import ja.burhanrashid52.photoeditor.PhotoEditorImpl.OnSaveListener;

class BitmapSaveCallback implements OnSaveBitmap {

    final String filePath;
    final SaveSettings saveSettings;
    final Bitmap.CompressFormat format;
    final int quality;
    final OnSaveListener onSaveListener;
    final PhotoEditorImpl photoEditor;

    BitmapSaveCallback(PhotoEditorImpl photoEditor, String filePath, SaveSettings saveSettings, Bitmap.CompressFormat format, int quality, OnSaveListener onSaveListener) {
        this.photoEditor = photoEditor;
        this.filePath = filePath;
        this.saveSettings = saveSettings;
        this.format = format;
        this.quality = quality;
        this.onSaveListener = onSaveListener;
    }

    /**
     * Starts the file task with this object. The task reads path, settings, format, quality and
     * listener from the fields.
     */
    @Override
    public void onBitmapReady(Bitmap saveBitmap) {
        new SaveFileTask(this).execute();
    }

    @Override
    public void onFailure(Exception e) {
        // A failure before writing goes straight to the save listener, and no task is started.
        onSaveListener.onFailure(e);
    }
}
