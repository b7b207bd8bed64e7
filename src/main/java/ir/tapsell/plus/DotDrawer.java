/*
 * Draws one indicator dot. It first paints a filled circle in the configured dot color at the
 * given centre. It then paints a stroke-colored rounded rectangle across the shape's start-to-end
 * range along the configured orientation, with the same config radius for the circle and the
 * corners.
 */
package ir.tapsell.plus;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DotDrawer extends BaseDrawer2 {

    public DotDrawer(Paint paint, IndicatorConfig prefs) {
        super(paint, prefs);
    }

    @Override
    public void draw(Canvas canvas, DrawnItem shape, int coordinateX, int coordinateY) {
        // Any shape that is not a DotShape is ignored, so nothing is drawn for it.
        if (!(shape instanceof DotShape)) return;

        DotShape dot = (DotShape) shape;
        int rectStart = dot.getRectStart();
        int rectEnd = dot.getRectEnd();
        // Integer halving, so a thickness of 7 gives 3 and the band spans 6 pixels around the
        // centre line.
        int halfThickness = dot.getThickness() / 2;
        int radius = this.config.getRadius();
        int dotColor = this.config.getDotColor();
        int strokeColor = this.config.getStrokeColor();
        // Horizontal: x runs from rectStart to rectEnd and y is centred on coordinateY; e.g. y 20
        // and thickness 6 give top 17 and bottom 23. Vertical swaps the axes.
        if (this.config.getOrientation() == Orientation.HORIZONTAL) {
            this.rect.left = (float) rectStart;
            this.rect.right = (float) rectEnd;
            this.rect.top = (float) (coordinateY - halfThickness);
            this.rect.bottom = (float) (halfThickness + coordinateY);
        } else {
            this.rect.left = (float) (coordinateX - halfThickness);
            this.rect.right = (float) (halfThickness + coordinateX);
            this.rect.top = (float) rectStart;
            this.rect.bottom = (float) rectEnd;
        }
        // The circle is painted before the rounded rect, so the stroke-colored rect lands on top
        // of it.
        this.paint.setColor(dotColor);
        canvas.drawCircle((float) coordinateX, (float) coordinateY, (float) radius, this.paint);
        this.paint.setColor(strokeColor);
        canvas.drawRoundRect(this.rect, (float) radius, (float) radius, this.paint);
    }
}
