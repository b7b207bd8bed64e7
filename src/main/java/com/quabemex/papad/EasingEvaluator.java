/*
 * Interpolates numbers for property animations along a cubic ease-in-out curve; the fraction is
 * scaled by the stored duration, which then cancels out.
 */
package com.quabemex.papad;

import android.animation.TypeEvaluator;

public class EasingEvaluator implements TypeEvaluator<Number> {
    private float duration;

    public EasingEvaluator(float duration) {
        this.duration = duration;
    }

    @Override
    public Number evaluate(float time, Number startValue, Number endValue) {
        float start = startValue.floatValue();
        float end = endValue.floatValue() - start;
        return easeInOutCubic(this.duration * time, start, end, this.duration);
    }

    private float easeInOutCubic(float t, float b, float c, float d) {
        // At fraction 0.5, t becomes exactly 1, so the second branch gives c/2 plus b: the
        // midpoint.
        if ((t /= d / 2) < 1) {
            return c / 2 * t * t * t + b;
        }
        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }
}
