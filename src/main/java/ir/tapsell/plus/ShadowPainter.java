/*
 * Paints soft shadows from three shades of one color, fading to fully transparent. drawCorner
 * fills an arc with a radial gradient, and drawEdge fills a strip with a vertical linear gradient.
 * Each draws under the caller's matrix between save and restore. Both rewrite static color and
 * stop arrays that every instance shares, and both modify the RectF they are given.
 */
package ir.tapsell.plus;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {
	private static final int[] edgeColors = new int[3];
	private static final float[] edgeStops = new float[]{0.0F, 0.5F, 1.0F};
	private static final int[] cornerColors = new int[4];
	private static final float[] cornerStops = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
	private final Paint clearPaint;
	private final Paint shadowPaint;
	private final Paint cornerPaint;
	private final Paint edgePaint;
	private final Path path;
	private int startColor;
	private int midColor;
	private int endColor;

	public ShadowPainter() {
		// -16777216 is 0xFF000000, opaque black.
		this(-16777216);
	}

	public ShadowPainter(int shadowColor) {
		this.path = new Path();
		this.clearPaint = new Paint();
		this.shadowPaint = new Paint();
		this.setShadowColor(shadowColor);
		this.clearPaint.setColor(0);
		// Flag 4 is Paint.DITHER_FLAG. edgePaint copies these flags and the fill style, and each
		// paint gets its own shader per draw.
		this.cornerPaint = new Paint(4);
		this.cornerPaint.setStyle(Paint.Style.FILL);
		this.edgePaint = new Paint(this.cornerPaint);
	}

	public void drawCorner(Canvas canvas, Matrix matrix, RectF rect, int shadowSize, float angle, float sweep) {
		boolean reverse = sweep < 0.0F;
		Path arcPath = this.path;
		int[] cornerArray;
		float innerSpan;
		float innerRatio;
		RadialGradient gradient;
		// A negative sweep keeps the rect as given, uses the shades in reverse order and skips the
		// wedge clip below.
		if (reverse) {
			cornerArray = cornerColors;
			cornerArray[0] = 0;
			cornerArray[1] = this.endColor;
			cornerArray[2] = this.midColor;
			cornerArray[3] = this.startColor;
		} else {
			arcPath.rewind();
			arcPath.moveTo(rect.centerX(), rect.centerY());
			arcPath.arcTo(rect, angle, sweep);
			arcPath.close();
			// The wedge is built from the original rect before the rect grows by shadowSize on
			// every side. The wedge therefore marks the area the shadow must not cover.
			float shrink = (float)(-shadowSize);
			rect.inset(shrink, shrink);
			cornerArray = cornerColors;
			cornerArray[0] = 0;
			cornerArray[1] = this.startColor;
			cornerArray[2] = this.midColor;
			cornerArray[3] = this.endColor;
		}

		innerSpan = rect.width() / 2.0F;
		// A non-positive width draws nothing. Returning before canvas.save keeps save and restore
		// balanced.
		if (innerSpan <= 0.0F) {
			return;
		}

		// Example: a 24-wide rect with shadowSize 6 grows to 36, giving radius 18 and innerRatio 1
		// - 6/18 = 0.667. The stops become 0, 0.667, 0.833, 1, so the start shade sits at the
		// original edge and the outer edge is transparent.
		innerRatio = 1.0F - (float)shadowSize / innerSpan;
		float[] stops = cornerStops;
		stops[1] = innerRatio;
		stops[2] = innerRatio + (1.0F - innerRatio) / 2.0F;
		gradient = new RadialGradient(rect.centerX(), rect.centerY(), innerSpan, cornerColors, stops, Shader.TileMode.CLAMP);
		this.cornerPaint.setShader(gradient);
		canvas.save();
		canvas.concat(matrix);
		canvas.scale(1.0F, rect.height() / rect.width());
		if (!reverse) {
			// The original wedge is cut out of the clip, so the arc drawn next lands only on the
			// ring outside it.
			canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
			canvas.drawPath(arcPath, this.clearPaint);
		}

		canvas.drawArc(rect, angle, sweep, true, this.cornerPaint);
		canvas.restore();
	}

	public void drawEdge(Canvas canvas, Matrix matrix, RectF rect, int shadowSize) {
		// Net effect: the top moves up by shadowSize and the bottom stays put. For example, top 10
		// and bottom 20 with size 4 become top 6 and bottom 20.
		rect.bottom += (float)shadowSize;
		rect.offset(0.0F, (float)(-shadowSize));
		int[] colors = edgeColors;
		colors[0] = this.endColor;
		colors[1] = this.midColor;
		colors[2] = this.startColor;
		float left = rect.left;
		float top = rect.top;
		float endX = rect.left;
		float bottom = rect.bottom;
		// Start and end share one x, so the gradient runs top to bottom, from transparent at the
		// new top to the darkest shade at the bottom.
		LinearGradient gradient = new LinearGradient(left, top, endX, bottom, colors, edgeStops, Shader.TileMode.CLAMP);
		this.edgePaint.setShader(gradient);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawRect(rect, this.edgePaint);
		canvas.restore();
	}

	public Paint getShadowPaint() {
		return this.shadowPaint;
	}

	public void setShadowColor(int shadowColor) {
		// The alphas are 68, 20 and 0 out of 255. A new color affects only later draws, because
		// gradients are built on each call.
		this.startColor = ColorUtils.setAlphaComponent(shadowColor, 68);
		this.midColor = ColorUtils.setAlphaComponent(shadowColor, 20);
		this.endColor = ColorUtils.setAlphaComponent(shadowColor, 0);
		this.shadowPaint.setColor(this.startColor);
	}
}
