package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

/**
 * Receives the bitmap of a PhotoEditorView, or the exception that stopped drawing it.
 */
public interface OnSaveBitmap {

    void onBitmapReady(Bitmap saveBitmap);

    void onFailure(Exception e);
}
