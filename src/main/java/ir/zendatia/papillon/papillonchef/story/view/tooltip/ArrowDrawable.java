/*
 * Fills a triangular arrow inside its bounds, pointing left, up, right or down. The path is
 * rebuilt whenever the bounds change, or lazily on the first draw. Color, alpha and color filter
 * are held in the paint, and getOpacity derives its answer from that paint.
 */
package ir.zendatia.papillon.papillonchef.story.view.tooltip;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.ColorInt;

public class ArrowDrawable extends ColorDrawable {

    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;
    /**
     * AUTO and any other value match no case in updatePath, so the path stays empty and no
     * triangle is filled.
     */
    public static final int AUTO = 4;

    private int color;
    private int direction;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path;

    public ArrowDrawable(int direction) {
        this.direction = direction;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }

    /**
     * Coordinates run from (0,0) to the bounds' width and height rather than from bounds.left and
     * top. Halves use integer division, e.g. LEFT in 20×10 bounds traces (20,10), (0,5), (20,0)
     * and back.
     */
    private synchronized void updatePath(Rect bounds){
        path = new Path();
        switch (direction) {
            case LEFT:
                path.moveTo(bounds.width(), bounds.height());
                path.lineTo(0, bounds.height() / 2);
                path.lineTo(bounds.width(), 0);
                path.lineTo(bounds.width(), bounds.height());
                break;
            case TOP:
                path.moveTo(0, bounds.height());
                path.lineTo(bounds.width() / 2, 0);
                path.lineTo(bounds.width(), bounds.height());
                path.lineTo(0, bounds.height());
                break;
            case RIGHT:
                path.moveTo(0, 0);
                path.lineTo(bounds.width(), bounds.height() / 2);
                path.lineTo(0, bounds.height());
                path.lineTo(0, 0);
                break;
            case BOTTOM:
                path.moveTo(0, 0);
                path.lineTo(bounds.width()/2, bounds.height());
                path.lineTo(bounds.width(), 0);
                path.lineTo(0, 0);
                break;
        }
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(color);
        // path is still null if draw runs before any bounds change has been delivered.
        if(path == null){
            updatePath(getBounds());
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColor(@ColorInt int color) {
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        if(paint.getColorFilter() != null) {
            return PixelFormat.TRANSLUCENT;
        }

        // The unsigned shift isolates the alpha byte. 0xFF alpha is opaque and 0 transparent,
        // while 0x80 (128), like any other value, falls through to translucent.
        switch(paint.getColor() >>> 24) {
            case 255:
                return PixelFormat.OPAQUE;
            case 0:
                return PixelFormat.TRANSPARENT;
        }
        return PixelFormat.TRANSLUCENT;
    }
}
