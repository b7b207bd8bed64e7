/*
 * Draws one indicator item as two stroked circles at the given point. Colour, radius and stroke
 * default to the shared IndicatorConfig. In interactive mode the selecting position takes the
 * item's own values and the selected position its reverse values. Otherwise the selected position
 * takes its own values and the previous position its reverse values. The first circle always uses
 * the config's radius and stroke width, and the second uses the chosen ones; both use the chosen
 * colour.
 */
package ir.tapsell.plus;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Drawer class for the circular indicator shape.
 */
public class CircleMarkerDrawer extends BaseDrawer {

    /**
     * One paint is reused for every call; its colour and width are set again before each circle is
     * drawn.
     */
    private Paint strokePaint;

    public CircleMarkerDrawer(Paint paint, IndicatorConfig indicatorConfig) {
        super(paint, indicatorConfig);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    /**
     * Draws the stroked circles for the item at the given position.
     */
    public void drawMarker(Canvas canvas, DrawnItem drawnItem, int position, int coordX, int coordY) {

        // Items of any other type draw nothing.
        if (!(drawnItem instanceof CircleItem)) {
            return;
        }

        CircleItem circle = (CircleItem) drawnItem;

        int strokeColor = config.getColor();
        float radius = config.getRadius();
        int stroke = config.getStroke();

        int selectedPosition = config.getSelectedPosition();
        int selectingPosition = config.getSelectingPosition();
        int previousPosition = config.getPreviousPosition();

        if (config.isInteractive()) {
            if (position == selectingPosition) {
                strokeColor = circle.getColor();
                radius = circle.getRadius();
                stroke = circle.getStroke();

            } else if (position == selectedPosition) {
                strokeColor = circle.getReverseColor();
                radius = circle.getReverseRadius();
                stroke = circle.getReverseStroke();
            }

        } else {
            if (position == selectedPosition) {
                strokeColor = circle.getColor();
                radius = circle.getRadius();
                stroke = circle.getStroke();

            } else if (position == previousPosition) {
                strokeColor = circle.getReverseColor();
                radius = circle.getReverseRadius();
                stroke = circle.getReverseStroke();
            }
        }

        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(config.getStroke());
        // For a position that matched no case, both circles get the config's radius and stroke, so
        // they are drawn identically.
        canvas.drawCircle(coordX, coordY, config.getRadius(), strokePaint);

        strokePaint.setStrokeWidth(stroke);
        canvas.drawCircle(coordX, coordY, radius, strokePaint);
    }
}
