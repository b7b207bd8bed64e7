package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for CameraKit's CameraView (com.wonderkiln.camerakit), which no registry serves. There
 * is no camera behind it: it shows a plain black area and a capture returns a plain grey picture
 * of the view's size. Its settings, start, stop and facing change nothing.
 */
public class CameraView extends FrameLayout {

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPermissions(int permissions) {
    }

    public void setFocus(int focus) {
    }

    public void setFlash(int flash) {
    }

    public void setMethod(int method) {
    }

    public void setCropOutput(boolean cropOutput) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void toggleFacing() {
    }

    /** The picture arrives on the main thread, after this call returns. */
    public void captureImage(CameraKitEventCallback<CameraKitImage> callback) {
        int width = getWidth() > 0 ? getWidth() : 720;
        int height = getHeight() > 0 ? getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        new Handler(Looper.getMainLooper()).post(() -> callback.callback(new CameraKitImage(bitmap)));
    }
}
