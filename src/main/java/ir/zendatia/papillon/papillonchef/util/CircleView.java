/*
 * Draws a square, circular swatch whose colour comes from setBackgroundColor rather than from a
 * real background. Its pressed state shows a lighter, translucent circle through a ripple
 * foreground. applyColor keeps the fill paint, the darker shadow paint and the foreground in step.
 * onDraw reads those paints and the selected flag, drawing a ringed circle when selected and a
 * plain one otherwise. Both ring widths are fixed in the constructor from dp values.
 */
package ir.zendatia.papillon.papillonchef.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

public class CircleView extends FrameLayout {
    /**
     * Set only by setSelected; onDraw uses it to choose between the ringed drawing and the plain
     * one.
     */
    private boolean selected;
    private final int innerRingWidth;
    private final int outerRingWidth;
    private final Paint borderPaint;
    private final Paint fillPaint;
    private final Paint shadowPaint;

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the ripple's content, a state list that holds an oval only for the pressed state, so
     * nothing is drawn at rest. The oval's colour is the lightened background at 70% alpha.
     */
    private Drawable createPressedDrawable(int backgroundColor) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        int circleColor = withReducedAlpha(lighten(backgroundColor));
        circle.getPaint().setColor(circleColor);
        StateListDrawable selectableItemBackgroundBorderless = new StateListDrawable();
        selectableItemBackgroundBorderless.addState(new int[]{android.R.attr.state_pressed},
                circle);
        return selectableItemBackgroundBorderless;
    }

    /**
     * Scales the HSV value (brightness) by factor and keeps hue and saturation. A factor of
     * exactly 1 returns the input unchanged, with no round trip through HSV.
     */
    @ColorInt
    public static int adjustBrightness(@ColorInt final int color, final float factor) {
        if (factor == 1.0f) {
            return color;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    @ColorInt
    public static int darken(@ColorInt final int color) {
        return adjustBrightness(color, 0.9f);
    }

    @ColorInt
    public static int lighten(@ColorInt final int color) {
        return adjustBrightness(color, 1.1f);
    }

    @ColorInt
    private static int withReducedAlpha(@ColorInt int color) {
        // Keeps the RGB channels and scales alpha by 0.7 with rounding, so an opaque 255 becomes
        // 179.
        return Color.argb(Math.round(Color.alpha(color) * 0.7f), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Called from the constructor and from setBackgroundColor, so the fill, shadow and foreground
     * always derive from the same colour.
     */
    private void applyColor(int backgroundColor) {
        fillPaint.setColor(backgroundColor);
        shadowPaint.setColor(darken(backgroundColor));
        Drawable pressedCircle = createPressedDrawable(backgroundColor);
        int[][] states = new int[][]{{android.R.attr.state_pressed}};
        int colorFocused = lighten(backgroundColor);
        int[] colors = new int[]{colorFocused};
        ColorStateList rippleColorStateList = new ColorStateList(states, colors);
        // The pressed-state colour list gives the ripple the lightened colour and the pressed
        // circle is its content. With no mask, the ripple is not clipped to a shape.
        setForeground(new RippleDrawable(rippleColorStateList, pressedCircle,
                null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a 100-pixel width and density 2, the rings are 10 and 6 pixels wide. That gives
        // radii of 50 for the shadow, 40 for the white border and 34 for the fill, each drawn over
        // the one before.
        int circleRadius = getMeasuredWidth() / 2;
        if (selected) {
            int borderRadius = circleRadius - outerRingWidth;
            int fillRadius = borderRadius - innerRingWidth;
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, circleRadius, shadowPaint);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, borderRadius, borderPaint);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, fillRadius, fillPaint);
        } else {
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, circleRadius, fillPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both axes and the measured height is then forced to the
        // width, so the view is always square and the radius taken from the width in onDraw also
        // fits the height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the view's real background stays untouched and the colour goes
        // only to the paints and the foreground.
        applyColor(color);
        requestLayout();
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        requestLayout();
        invalidate();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();
        innerRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, res.getDisplayMetrics());
        outerRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics());

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);

        applyColor(Color.DKGRAY);
        // FrameLayout skips onDraw by default; without this call the circles would never be
        // painted.
        setWillNotDraw(false);
    }
}
