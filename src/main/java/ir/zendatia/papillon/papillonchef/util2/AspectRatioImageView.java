/*
 * Image view that takes its width from the parent and gives itself an exact height that follows
 * the drawable's aspect ratio. The height is clamped so that width divided by height stays between
 * 0.75 and 1.78. If anything throws while this is worked out, for example when there is no
 * drawable, the exception is logged and the view falls back to normal measuring with the given
 * specs.
 */
package ir.zendatia.papillon.papillonchef.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ir.zendatia.papillon.papillonchef.Logger;

public class AspectRatioImageView extends AppCompatImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales currentWidth by the drawable's height-to-width ratio; a 400x300 drawable at width
     * 1000 gives 750.
     */
    private int getHeight1(int height, int width, int currentWidth) {
        double ratio = (double) height / (double) width;
        return (int) (currentWidth * ratio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable drawable = this.getDrawable();
            int height = getHeight1(drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth(), MeasureSpec.getSize(widthMeasureSpec));
            double currentRatio = (double) MeasureSpec.getSize(widthMeasureSpec) / (double) height;
            double setRatio = 1.78;
            double setRatioOfLimit01 = 0.75;
            // At width 1000, a 1000x200 drawable gives ratio 5 and is capped to height 561, while
            // a 300x900 one gives ratio 0.33 and becomes 1333. A 400x300 drawable keeps its height
            // of 750.
            if (currentRatio > setRatio) {
                height = (int) (MeasureSpec.getSize(widthMeasureSpec) / setRatio);
            } else if (currentRatio < setRatioOfLimit01) {
                height = (int) (MeasureSpec.getSize(widthMeasureSpec) / setRatioOfLimit01);
            } else {
                height = (int) (MeasureSpec.getSize(widthMeasureSpec) / currentRatio);
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } catch (Exception e) {
            Logger.logSilently(e);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
