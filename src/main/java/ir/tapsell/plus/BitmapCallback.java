/*
 * Single-method callback that receives a ready Bitmap through onBitmapReady.
 */
package ir.tapsell.plus;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
