package ir.zendatia.papillon.papillonchef.util2;

import android.view.MotionEvent;

/**
 * Single tap, double tap and long press on an AspectRatioImageViewWithDoubleTap.
 */
public interface OnSpecialClickListener {
    void onSingleClick(MotionEvent e);

    void onDoubleClick(MotionEvent e);

    void onLongClick(MotionEvent e);
}
