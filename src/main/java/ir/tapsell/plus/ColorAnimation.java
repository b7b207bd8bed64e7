/*
 * Animates between two colors in both directions at once and reports each frame to an update
 * listener. setColors stores the pair and installs two ARGB-interpolated int properties on the
 * animator: one runs from start to end and the other from end to start. On each update both values
 * are read into a single reused ColorValue, which is passed to the listener. setProgress seeks the
 * animator to a fraction of the duration once values are installed. Both setters do nothing while
 * the inherited animator is null.
 */
package ir.tapsell.plus;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ColorAnimation extends AnimationBase {

  public ColorAnimation(AnimationController.UpdateListener listener) {
    super(listener);
  }

  int startColor;
  int endColor;

  /**
   * The same holder is reused for every frame, so listeners receive one object that is updated in
   * place.
   */
  private ColorValue colorHolder = new ColorValue();

  /**
   * Returns true if either color differs from the stored pair, so setColors can skip rebuilding
   * identical values.
   */
  private boolean isDifferent(int startColor, int endColor) {
    if (this.startColor != startColor) return true;
    if (this.endColor != endColor) return true;
    return false;
  }

  private void applyAnimatedColors(ValueAnimator animation) {
    // These names must match the ones set in createColorValues, or getAnimatedValue returns null
    // and the int cast throws.
    int color = (int) animation.getAnimatedValue("ANIMATION_COLOR");
    int colorReverse = (int) animation.getAnimatedValue("ANIMATION_COLOR_REVERSE");
    colorHolder.setColor(color);
    colorHolder.setColorReverse(colorReverse);
    if (listener != null) listener.onUpdate(colorHolder);
  }

  @Override
  public ValueAnimator createAnimator() {
    ValueAnimator animator = new ValueAnimator();
    // Runs for 350 ms and eases in and out.
    animator.setDuration(350);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        applyAnimatedColors(animation);
      }
    });
    return animator;
  }

  PropertyValuesHolder createColorValues(boolean isReverse) {
    int start, end;
    String name;
    if (isReverse) {
      start = endColor;
      end = startColor;
      name = "ANIMATION_COLOR_REVERSE";
    } else {
      start = startColor;
      end = endColor;
      name = "ANIMATION_COLOR";
    }
    PropertyValuesHolder colorHolder = PropertyValuesHolder.ofInt(name, start, end);
    // ArgbEvaluator blends each channel separately; the default int evaluator would interpolate
    // the packed integer and give wrong intermediate colors.
    colorHolder.setEvaluator(new ArgbEvaluator());
    return colorHolder;
  }

  @Override
  public ColorAnimation setProgress(float progress) {
    Animator animator = this.animator;
    if (animator != null) {
      // For example, progress 0.5 with a duration of 350 seeks to 175.
      long playTime = (long) (progress * duration);
      PropertyValuesHolder[] values = ((ValueAnimator)animator).getValues();
      int length = values != null ? values.length : 0;
      // Seeking is skipped until setColors has installed property values.
      if (length > 0) {
        ((ValueAnimator)animator).setCurrentPlayTime(playTime);
      }
    }
    return this;
  }

  public ColorAnimation setColors(int startColor, int endColor) {
    // A first call with 0 and 0 is ignored because both fields start at 0, so no values are
    // installed.
    if (animator != null && isDifferent(startColor, endColor)) {
      this.startColor = startColor;
      this.endColor = endColor;
      PropertyValuesHolder color = createColorValues(false);
      PropertyValuesHolder colorReverse = createColorValues(true);
      ((ValueAnimator)animator).setValues(color, colorReverse);
    }
    return this;
  }

}
