/*
 * Tracks device tilt and display rotation and reports both to a subclass as degrees through
 * applyOrientation. An OrientationEventListener sorts raw sensor angles into 0, 90, 180 or 270.
 * Whenever that bucket or the display rotation changes, it passes the display rotation, in
 * degrees, to updateOrientation. enable must be given a Display before sensor events do anything,
 * and disable clears it so later events are ignored.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

public abstract class ScreenOrientationListener {

    static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();
    private final OrientationEventListener listener;
    private int currentOrientation = 0, lastOrientation = 0;
    private Display display;

    public ScreenOrientationListener(Context context) {
        this.listener = new OrientationEventListener(context) {
            // Starts at -1, which is not a Surface rotation, so the first event after enabling
            // always counts as a change.
            private int lastRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN || display == null) {
                    return;
                }

                int newRotation = display.getRotation();
                boolean changed = lastRotation != newRotation;
                if (changed) {
                    lastRotation = newRotation;
                }

                int rotationDegrees = 0;
                // The ranges overlap at 140 and 220, where the earlier branch wins. For example,
                // 100 gives 270, 200 gives 180, 300 gives 90, and anything below 60 or above 300
                // stays 0.
                if (orientation >= 60 && orientation <= 140) {
                    rotationDegrees = 270;
                } else if (orientation >= 140 && orientation <= 220) {
                    rotationDegrees = 180;
                } else if (orientation >= 220 && orientation <= 300) {
                    rotationDegrees = 90;
                }
                if (lastOrientation != rotationDegrees) {
                    lastOrientation = rotationDegrees;
                    changed = true;
                }
                if (changed) {
                    updateOrientation(ROTATION_DEGREES.get(newRotation));
                }
            }
        };
    }

    public void disable() {
        listener.disable();
        display = null;
    }

    void updateOrientation(int newOrientation) {
        currentOrientation = newOrientation;
        // Without a usable sensor, the display rotation is passed for both arguments instead of
        // the sensor bucket.
        if (listener.canDetectOrientation()) {
            applyOrientation(newOrientation, lastOrientation);
        } else {
            applyOrientation(newOrientation, newOrientation);
        }
    }

    public void enable(Display display) {
        this.display = display;
        listener.enable();
        updateOrientation(ROTATION_DEGREES.get(display.getRotation()));
    }

    public abstract void applyOrientation(int currentOrientation, int lastOrientation);

    static {
        ROTATION_DEGREES.put(Surface.ROTATION_0, 0);
        ROTATION_DEGREES.put(Surface.ROTATION_90, 90);
        ROTATION_DEGREES.put(Surface.ROTATION_180, 180);
        ROTATION_DEGREES.put(Surface.ROTATION_270, 270);
    }
}
