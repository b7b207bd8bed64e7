/*
 * Collects touch strokes while brush mode is on. ACTION_DOWN starts a stroke whose paint is built
 * from the current settings, MOVE extends it, and UP or CANCEL files it in strokes. onDraw replays
 * the filed strokes in order and then the live one. Starting a stroke empties the redo list, so
 * redo works only straight after undos. Setting brush size, colour or opacity also turns brush
 * mode on and the eraser off; setting the eraser size changes neither.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer the brush draws on, over the source image of a PhotoEditorView. Each finished stroke
 * is kept with its own paint; the eraser is a stroke that clears what lies under it. Undo moves
 * the last stroke to the redo list and redo brings it back; both tell the listener.
 */
public class BrushDrawingView extends View {

    /**
     * Filed strokes in drawing order; later ones paint over, or erase, earlier ones.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    /**
     * Non-null only between ACTION_DOWN and ACTION_UP or CANCEL.
     */
    private Stroke currentStroke;
    private float brushSize = 25;
    private float eraserSize = 50;
    private int brushColor = Color.BLACK;
    /**
     * Alpha from 0 to 255, applied to each new brush stroke's paint.
     */
    private int opacity = 255;
    private boolean brushDrawMode;
    private boolean eraserMode;
    private BrushViewChangeListener brushViewChangeListener;

    /**
     * Each stroke keeps the paint it was started with, so later changes to colour, size or mode
     * never restyle strokes already drawn.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    public BrushDrawingView(Context context) {
        this(context, null);
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR needs an own layer to erase the strokes only, not the image below.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    void setBrushViewChangeListener(BrushViewChangeListener brushViewChangeListener) {
        this.brushViewChangeListener = brushViewChangeListener;
    }

    /**
     * Turning the mode on drops the eraser. Turning it off leaves eraserMode unchanged;
     * stopDrawing clears both.
     */
    void setBrushDrawingMode(boolean brushDrawMode) {
        this.brushDrawMode = brushDrawMode;
        if (brushDrawMode) {
            eraserMode = false;
        }
    }

    boolean getBrushDrawingMode() {
        return brushDrawMode;
    }

    void setBrushSize(float size) {
        brushSize = size;
        setBrushDrawingMode(true);
    }

    float getBrushSize() {
        return brushSize;
    }

    void setBrushColor(int color) {
        brushColor = color;
        setBrushDrawingMode(true);
    }

    int getBrushColor() {
        return brushColor;
    }

    void setOpacity(int opacity) {
        this.opacity = opacity;
        setBrushDrawingMode(true);
    }

    void setBrushEraserSize(float eraserSize) {
        this.eraserSize = eraserSize;
    }

    float getEraserSize() {
        return eraserSize;
    }

    /**
     * Turns the brush into an eraser until drawing mode is set again.
     */
    void brushEraser() {
        // Both flags are set together, because onTouchEvent ignores touches while brushDrawMode is
        // false.
        brushDrawMode = true;
        eraserMode = true;
    }

    /**
     * Removes every stroke, and the redo list too.
     */
    void clearDrawing() {
        strokes.clear();
        redoStrokes.clear();
        invalidate();
    }

    /**
     * Ends brush drawing: touches go to the items below again.
     */
    void stopDrawing() {
        brushDrawMode = false;
        eraserMode = false;
    }

    /**
     * Returns whether strokes are left: with two strokes the first undo returns true and the
     * second false. The listener is told only when a stroke actually moved.
     */
    boolean undo() {
        if (!strokes.isEmpty()) {
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
            if (brushViewChangeListener != null) {
                brushViewChangeListener.onViewRemoved(this);
            }
        }
        return !strokes.isEmpty();
    }

    /**
     * Returns whether more strokes can be redone, not whether this call redid one.
     */
    boolean redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
            if (brushViewChangeListener != null) {
                brushViewChangeListener.onViewAdd(this);
            }
        }
        return !redoStrokes.isEmpty();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Read when a stroke starts, so switching mode in the middle of a stroke affects only the
        // next one.
        if (eraserMode) {
            paint.setStrokeWidth(eraserSize);
            // CLEAR makes the covered pixels transparent whatever the paint's colour, so the
            // eraser sets none.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(brushSize);
            paint.setColor(brushColor);
            // Must come after setColor, which also sets alpha from the colour's own alpha byte and
            // would otherwise override the opacity.
            paint.setAlpha(opacity);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (currentStroke != null) {
            canvas.drawPath(currentStroke.path, currentStroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go on to the views below while drawing is off.
        if (!brushDrawMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke starts a new history, so strokes undone earlier can no longer be
                // redone.
                redoStrokes.clear();
                currentStroke = new Stroke(newPaint());
                currentStroke.path.moveTo(x, y);
                if (brushViewChangeListener != null) {
                    brushViewChangeListener.onStartDrawing();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Guards against MOVE events whose DOWN arrived before brush mode was on.
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is filed like a finished one, so the stroke drawn so far is
            // kept.
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                    strokes.add(currentStroke);
                    currentStroke = null;
                    if (brushViewChangeListener != null) {
                        brushViewChangeListener.onStopDrawing();
                        // Called after onStopDrawing, once the stroke is already in strokes.
                        brushViewChangeListener.onViewAdd(this);
                    }
                }
                break;
        }
        // Redraws on every event, so the live stroke follows the finger.
        invalidate();
        // Claiming the event from ACTION_DOWN on is what makes the view receive the MOVE and UP
        // events that follow.
        return true;
    }
}
