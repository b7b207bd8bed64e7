/*
 * Lets CIMG3 draw the clipped circular picture, then strokes a light grey ring one dp wide around
 * the whole view.
 */
package ir.zendatia.papillon.papillonchef.util2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A circular image with a thin light border.
 */
public class CIMG2_thin extends CIMG3 {

	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CIMG2_thin(Context context) {
		this(context, null);
	}

	public CIMG2_thin(Context context, AttributeSet attrs) {
		super(context, attrs);
		border.setStyle(Paint.Style.STROKE);
		border.setColor(Color.parseColor("#e0e0e0"));
		// One dp: 1 px at density 1 and 3 px at density 3.
		border.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Shrinking by the stroke width keeps the ring inside the view: in a 100 px view at
		// density 2, r = (100 - 2) / 2 = 49. The ring is centred on the full view and ignores
		// padding, unlike CIMG3's clip.
		float r = (Math.min(getWidth(), getHeight()) - border.getStrokeWidth()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, border);
	}
}
