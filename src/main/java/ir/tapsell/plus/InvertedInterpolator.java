/*
 * TimeInterpolator that mirrors a delegate's curve by returning 1 minus its output; a delegate
 * value of 0.25 becomes 0.75, and 1 becomes 0.
 */
package ir.tapsell.plus;

import android.animation.TimeInterpolator;

public class InvertedInterpolator implements TimeInterpolator {
  private final TimeInterpolator delegate;

  public InvertedInterpolator(TimeInterpolator delegate) {
    this.delegate = delegate;
  }

  public static TimeInterpolator invertIf(boolean invert, TimeInterpolator delegate) {
    return invert ? delegate : new InvertedInterpolator(delegate);
  }

  @Override
  public float getInterpolation(float input) {
    return 1 - delegate.getInterpolation(input);
  }
}
