package com.wonderkiln.camerakit;

import android.graphics.Bitmap;

/**
 * Stand-in for CameraKit's CameraKitImage (com.wonderkiln.camerakit), which no registry serves: a
 * captured picture.
 */
public class CameraKitImage extends CameraKitEvent {

    private final Bitmap bitmap;

    CameraKitImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
