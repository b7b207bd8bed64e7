package ir.tapsell.plus;

import android.graphics.RectF;
import android.view.View;

/**
 * Screen geometry for the tooltip overlay.
 */
final class TooltipUtils {

    private TooltipUtils() {
    }

    /** The view's bounds in screen coordinates. */
    static RectF rectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
