/*
 * Builds touch-feedback drawables in one colour. From API 21 it returns a ripple, and maskType
 * picks its shape. Earlier versions get a state list that shows the colour when pressed or
 * selected and stays transparent otherwise.
 */
package life.knowledge4.videotrimmer;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;

public class Theme {

    public static final int ACTION_BAR_WHITE_SELECTOR_COLOR = 0x40ffffff;

    public static final int ACTION_BAR_PICKER_SELECTOR_COLOR = 0xff3d3d3d;
    public static final int ACTION_BAR_AUDIO_SELECTOR_COLOR = 0x2f000000;

    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static Drawable createSelectorDrawable(int color) {
        return createSelectorDrawable(color, 1);
    }

    /**
     * maskType 1 clips the ripple to an 18dp circle at the centre of the bounds, 2 clips it to the
     * full bounds, and any other value passes a null mask with no content, leaving the ripple
     * unbounded.
     */
    public static Drawable createSelectorDrawable(int color, int maskType) {
        if (Build.VERSION.SDK_INT >= 21) {
            Drawable maskDrawable = null;
            if (maskType == 1) {
                // The static paint is shared by every circle mask. Only its opaque coverage
                // matters for clipping, so setting it to white again on each call is enough.
                paint.setColor(0xffffffff);
                maskDrawable = new Drawable() {
                    @Override
                    public void draw(Canvas canvas) {
                        android.graphics.Rect bounds = getBounds();
                        // The radius goes through AndroidUtilities.dp, so the app context must
                        // already be set when the mask is drawn.
                        canvas.drawCircle(bounds.centerX(), bounds.centerY(), AndroidUtilities.dp(18), paint);
                    }

                    @Override
                    public void setAlpha(int alpha) {

                    }

                    @Override
                    public void setColorFilter(ColorFilter colorFilter) {

                    }

                    @Override
                    public int getOpacity() {
                        return 0;
                    }
                };
            } else if (maskType == 2) {
                maskDrawable = new ColorDrawable(0xffffffff);
            }
            // A single wildcard state means the ripple uses this colour in every view state.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{StateSet.WILD_CARD},
                    new int[]{color}
            );
            return new RippleDrawable(colorStateList, null, maskDrawable);
        } else {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // A state list uses the first matching entry, so the wildcard transparent fallback
            // must stay last or it would hide the pressed and selected colours.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(color));
            stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
            return stateListDrawable;
        }
    }
}
