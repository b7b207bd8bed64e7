/*
 * Image view that measures with the same clamped aspect ratio as AspectRatioImageView. It also
 * passes every touch to a GestureDetector and turns single taps, double taps and long presses into
 * calls on an optional OnSpecialClickListener. A missing drawable is checked for directly before
 * the ratio is worked out.
 */
package ir.zendatia.papillon.papillonchef.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import ir.zendatia.papillon.papillonchef.Logger;

public class AspectRatioImageViewWithDoubleTap extends AppCompatImageView {

    /**
     * Created in both constructors, so it already exists when touches arrive.
     */
    GestureDetector gestureDetector;
    private OnSpecialClickListener mOnSpecialClickListener;

    public AspectRatioImageViewWithDoubleTap(Context context) {
        super(context);

        gestureDetector = new GestureDetector(context,
                new DoubleTapListener());
    }

    public AspectRatioImageViewWithDoubleTap(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context,
                new DoubleTapListener());
    }

    /**
     * Works out the height for the given width from the drawable's intrinsic ratio, then clamps it
     * so width divided by height lies between 0.75 and 1.78. At width 1000, a 1000x200 image gives
     * 561 and a 300x900 one gives 1333.
     */
    private static int getCalculatedHeight(Drawable drawable, int size) {
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        intrinsicHeight = (int) ((double) intrinsicHeight / (double) intrinsicWidth * size);
        double currentRatio = (double) size / (double) intrinsicHeight;
        if (currentRatio > 1.78) {
            intrinsicHeight = (int) ((double) size / 1.78);
        } else if (currentRatio < 0.75) {
            intrinsicHeight = (int) ((double) size / 0.75);
        } else {
            intrinsicHeight = (int) ((double) size / currentRatio);
        }
        return intrinsicHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable drawable = this.getDrawable();
            // With no drawable there is no ratio to follow, so the given specs are used as they
            // are.
            if (drawable == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = getCalculatedHeight(drawable, width);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } catch (Exception e) {
            Logger.recordException(e);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes only to the detector and super is not called, so standard click and
        // long-click listeners set on the view are not triggered.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnSpecialClickListener(OnSpecialClickListener listener) {
        this.mOnSpecialClickListener = listener;
    }

    private class DoubleTapListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Claiming the down event lets the view keep receiving the rest of the gesture;
            // returning false would stop taps and long presses from being detected.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Each callback checks for a listener first, so events that arrive before one is set
            // are dropped without error.
            if (mOnSpecialClickListener != null) mOnSpecialClickListener.onDoubleClick(event);
            return super.onDoubleTap(event);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mOnSpecialClickListener != null) mOnSpecialClickListener.onLongClick(e);
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Fires only after the double-tap timeout passes without a second tap, so a double tap
            // does not also report a single click.
            if (mOnSpecialClickListener != null) mOnSpecialClickListener.onSingleClick(event);
            return super.onSingleTapConfirmed(event);
        }
    }
}
