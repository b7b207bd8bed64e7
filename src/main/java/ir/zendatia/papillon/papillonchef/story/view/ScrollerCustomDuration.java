/*
 * A Scroller whose startScroll durations are scaled by an adjustable factor, so callers can slow
 * down or speed up each scroll that is started through it.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCustomDuration extends Scroller {
    /**
     * Multiplier applied to every startScroll duration; the default of 1 leaves durations
     * unchanged.
     */
    private double scrollDurationFactor = 1;
    public ScrollerCustomDuration(Context context) {
        super(context);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @SuppressLint("NewApi")
    public ScrollerCustomDuration(Context context, Interpolator interpolator,
                   boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        scrollDurationFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int, e.g. 250 ms with a factor of 2.5 becomes 625 ms and
        // 0.333 turns 100 ms into 33 ms.
        super.startScroll(startX, startY, dx, dy, (int)(duration * scrollDurationFactor));
    }
}
