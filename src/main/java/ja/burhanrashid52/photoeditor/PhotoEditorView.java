package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.palette.graphics.Palette;

/**
 * The editor's canvas: the source image, the brush layer over it, and above them the items the
 * PhotoEditor adds. Its bitmap is what a save writes.
 */
public class PhotoEditorView extends RelativeLayout {

    private final ImageView sourceImage;
    private final BrushDrawingView brushDrawingView;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sourceImage = new ImageView(context);
        sourceImage.setId(generateViewId());
        sourceImage.setAdjustViewBounds(true);
        LayoutParams sourceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sourceParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(sourceImage, sourceParams);

        brushDrawingView = new BrushDrawingView(context);
        LayoutParams brushParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(brushDrawingView, brushParams);
    }

    public ImageView getSource() {
        return sourceImage;
    }

    BrushDrawingView getBrushDrawingView() {
        return brushDrawingView;
    }

    /**
     * Puts the brush layer over the picture as shown, so strokes stay on it. Call once the source
     * image holds its picture.
     */
    public void fitBrushToSource() {
        Drawable drawable = sourceImage.getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        sourceImage.getImageMatrix().mapRect(rect);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (rect.width() > 0 && rect.height() > 0) {
            params = new LayoutParams(Math.round(rect.width()), Math.round(rect.height()));
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        brushDrawingView.setLayoutParams(params);
    }

    /**
     * Fills the space around the picture with the picture's dominant colour.
     */
    public void setBackgroundColorWithPalette(Bitmap bitmap) {
        if (bitmap != null) {
            setBackgroundColor(Palette.from(bitmap).generate().getDominantColor(0xff000000));
        }
    }

    void setFilterEffect(CustomEffect customEffect) {
        sourceImage.setColorFilter(customEffect != null ? customEffect.colorFilter : null);
    }

    void setFilterEffect(PhotoFilter filterType) {
        sourceImage.clearColorFilter();
    }

    /**
     * Draws the view with everything on it into a new bitmap.
     */
    void requestBitmap(OnSaveBitmap onSaveBitmap) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            onSaveBitmap.onBitmapReady(bitmap);
        } catch (Exception e) {
            onSaveBitmap.onFailure(e);
        }
    }
}
