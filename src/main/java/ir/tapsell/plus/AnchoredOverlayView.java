/*
 * Draws a translucent full-view overlay with a transparent cutout around an anchor view, as used
 * behind tooltips. The overlay is rendered once into a cached ARGB bitmap and redrawn from that
 * cache on each dispatchDraw. A dirty flag, set by layout changes and anchor changes, forces the
 * bitmap to be rebuilt before the next draw.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import ir.zendatia.papillon.papillonchef.R;

public class AnchoredOverlayView extends View {

    private final float padding;
    private final int shape;
    private final int color;
    private final float cornerRadius;
    private View anchorView;
    private Bitmap overlayBitmap;
    /**
     * Starts true so the first draw always builds the bitmap, and stays true until a rebuild
     * succeeds at a non-zero size.
     */
    private boolean dirty = true;

    AnchoredOverlayView(Context context, View anchorView, int shape, float padding, int color, float cornerRadius) {
        super(context);


        this.anchorView = anchorView;
        this.padding = padding;
        this.shape = shape;
        this.color = color;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Rebuilds the cached bitmap at the current measured size, first filling it and then erasing
     * the anchor's shape out of it.
     */
    private void updateOverlay() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // At zero width or height nothing is built and dirty stays true, so the next draw tries
        // again.
        if (width > 0 && height > 0) {
            // The old bitmap is recycled before being replaced so its pixel memory is released
            // promptly instead of waiting for garbage collection.
            if(overlayBitmap != null && !overlayBitmap.isRecycled())
                overlayBitmap.recycle();
            overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas eraser = new Canvas(overlayBitmap);

            RectF eraserRect = new RectF(0, 0, width, height);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setAntiAlias(true);
            // The alpha from the resource replaces whatever alpha the configured color carried.
            paint.setAlpha(getResources().getInteger(R.integer.simpletooltip_overlay_alpha));
            eraser.drawRect(eraserRect, paint);

            paint.setColor(Color.TRANSPARENT);
            // With SRC_OUT and a transparent source, the pixels under the shape become fully
            // transparent, which punches the hole.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

            RectF locationOnTheScreen = TooltipUtils.rectOnScreen(anchorView);
            RectF positionOnTheScreen = TooltipUtils.rectOnScreen(this);
            // Converts the anchor's screen position into this view's coordinates; for example,
            // anchor at screen (100, 200) and overlay at (0, 50) give x=100 and y=150.
            float x = locationOnTheScreen.left - positionOnTheScreen.left;
            float y = locationOnTheScreen.top - positionOnTheScreen.top;

            // Padding grows the hole on every side, so padding 8 on a 40x40 anchor clears a 56x56
            // area.
            RectF overlayEraserLocation = new RectF(
                    x - padding,
                    y - padding,
                    x + anchorView.getMeasuredWidth() + padding,
                    y + anchorView.getMeasuredHeight() + padding
            );

            // Shape 1 is a plain rectangle, 2 is a rounded rectangle using cornerRadius, and any
            // other value draws an oval.
            if (shape == 1) {
                eraser.drawRect(overlayEraserLocation, paint);
            } else if (shape == 2) {
                eraser.drawRoundRect(overlayEraserLocation, cornerRadius, cornerRadius, paint);
            } else {
                eraser.drawOval(overlayEraserLocation, paint);
            }
            dirty = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout may move the anchor relative to this view, so the cutout must be
        // recomputed.
        dirty = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A rebuild also happens if the bitmap is missing or was recycled elsewhere, not only when
        // marked dirty.
        if (dirty  || overlayBitmap == null || overlayBitmap.isRecycled()) {
            updateOverlay();
        }

        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            canvas.drawBitmap(
                    overlayBitmap,
                    0,
                    0,
                    null
            );
        }
    }
    public View getAnchorView() {
        return anchorView;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        // Marks the cutout stale and requests a redraw so the hole follows the new anchor.
        dirty = true;
        invalidate();
    }
}
