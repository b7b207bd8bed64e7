/*
 * Clips every draw to the largest circle that fits the padded content area, then lets
 * AppCompatImageView draw the image through that clip. Subclasses draw their rings after calling
 * super.
 */
package ir.zendatia.papillon.papillonchef.util2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image shown in a circle (profile pictures).
 */
public class CIMG3 extends AppCompatImageView {

	private final Path clip = new Path();

	public CIMG3(Context context) {
		super(context);
	}

	public CIMG3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CIMG3(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw, so changes to size or padding apply without extra bookkeeping.
		clip.reset();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// For example, 120 x 100 with 10 px padding on each side gives w = 100 and h = 80, a
		// centre of (60, 50) and a radius of 40.
		clip.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// The save and restore pair confines the clip to the image, so what subclasses draw after
		// super.onDraw is not clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
