/*
 * Builds the integer property holder for a scale indicator animation, running from baseSize to
 * baseSize times scaleFactor, or back under a separate property name when reversed.
 */
package ir.tapsell.plus;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;

public class ScaleAnimationValues extends BaseValueAnimation {
    public ScaleAnimationValues(IndicatorAnimations.Listener listener) {
        super(listener);
    }

    @Override
    protected PropertyValuesHolder createValuesHolder(boolean isReverse) {
        PropertyValuesHolder pvhScale = null;
        if (isReverse) {
            // The scaled size is truncated to int: baseSize 10 with scaleFactor 1.5 animates
            // between 15 and 10.
            pvhScale = PropertyValuesHolder.ofInt("ANIMATION_SCALE_REVERSE", (int) (baseSize * scaleFactor), baseSize);
        } else {
            pvhScale = PropertyValuesHolder.ofInt("ANIMATION_SCALE", baseSize, (int) (baseSize * scaleFactor));
        }
        pvhScale.setEvaluator(new IntEvaluator());
        return pvhScale;
    }
}
