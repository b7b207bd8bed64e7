/*
 * Draws a story ring over the circular picture that CIMG3 clips, with the look chosen by an int
 * state. State 4 skips the ring. State 1 draws an open arc, and every other value draws a full
 * circle. State 2 is grey and every other drawn state is pink. setState redraws at once.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import ir.zendatia.papillon.papillonchef.util2.CIMG3;

/**
 * A user's picture in a circle with a story ring around it. States: 1 loading (a partial ring),
 * 2 stories seen (grey ring), 3 unseen stories (coloured ring), 4 no stories (no ring),
 * 5 special (coloured ring).
 */
public class CircularStoryImageView extends CIMG3 {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float ringWidth;
    /**
     * Starts as 2, so a view whose state is never set shows the grey ring.
     */
    private int state = 2;

    public CircularStoryImageView(Context context) {
        this(context, null);
    }

    public CircularStoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2.5 dp in pixels: at density 2 the ring is 5 px wide.
        ringWidth = 2.5f * getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(ringWidth);
        ring.setStrokeCap(Paint.Cap.ROUND);
        // Two ring widths of padding (10 px at density 2) shrink the circle CIMG3 clips to, which
        // leaves a gap between the picture and the ring.
        int pad = Math.round(ringWidth * 2);
        setPadding(pad, pad, pad, pad);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 4)
            return;
        ring.setColor(state == 2 ? Color.parseColor("#c7c7c7") : Color.parseColor("#e8336d"));
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the view.
        float inset = ringWidth / 2f;
        // Uses the shorter side from the top-left corner, so in a view that is not square the ring
        // sits at the left or top rather than centred.
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        // The arc starts at -90 degrees (twelve o'clock) and sweeps 270 clockwise, leaving the
        // last quarter open.
        if (state == 1)
            canvas.drawArc(bounds, -90, 270, false, ring);
        else
            canvas.drawOval(bounds, ring);
    }
}
