/*
 * Writes the editor view's drawing cache to a file on a background thread and reports the outcome.
 * onPreExecute runs on the main thread and disables the view's drawing cache. doInBackground
 * re-enables the cache and reads it, optionally passing it through BitmapUtil.processBitmap. It
 * then compresses the bitmap into the file with the requested format and quality, returning any
 * exception instead of throwing it. onPostExecute runs back on the main thread. It clears the
 * editor's added views when the settings ask for it, then calls onSuccess with the path, or calls
 * onFailure with the exception.
 */
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

class SaveFileTask extends AsyncTask<String, String, Exception> {

    final BitmapSaveCallback callback;

    SaveFileTask(BitmapSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.photoEditor.prepareForSave();
        // Disabling the cache discards any earlier cached bitmap, so the cache read in
        // doInBackground is rebuilt from the view's current state.
        callback.photoEditor.mPhotoEditorView.setDrawingCacheEnabled(false);
    }

    @Override
    protected Exception doInBackground(String... strings) {
        File file = new File(callback.filePath);
        try {
            // Opening with append false truncates an existing file at the path before writing.
            FileOutputStream out = new FileOutputStream(file, false);
            try {
                if(callback.photoEditor.mPhotoEditorView != null) {
                  callback.photoEditor.mPhotoEditorView.setDrawingCacheEnabled(true);
                  // processBitmap is applied only when the save settings enable it; otherwise the
                  // cached bitmap is written as it is.
                  Bitmap bitmap = callback.saveSettings.isProcessBitmapEnabled()
                          ? BitmapUtil.processBitmap(callback.photoEditor.mPhotoEditorView.getDrawingCache())
                          : callback.photoEditor.mPhotoEditorView.getDrawingCache();
                  bitmap.compress(callback.format, callback.quality, out);
                }
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is passed to onPostExecute rather than rethrown, so the listener
            // learns of it on the main thread.
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        super.onPostExecute(e);

        if (e == null) {

            // Views are cleared only after a successful write, so the saved image still contains
            // them.
            if (callback.saveSettings.isClearViewsEnabled()) {
                callback.photoEditor.clearAllViews();
            }
            callback.onSaveListener.onSuccess(callback.filePath);
        } else {
            callback.onSaveListener.onFailure(e);
        }
    }
}
