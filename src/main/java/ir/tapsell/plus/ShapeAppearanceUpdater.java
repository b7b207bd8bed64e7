package ir.tapsell.plus;

import android.graphics.RectF;

public abstract class ShapeAppearanceUpdater {
  /**
   * Measures the frame with sizeF and passes only that float to applyEdge; the frame itself is not
   * passed on.
   */
  public void applyToRect(
          final com.google.android.material.shape.i shapeAppearanceModel,
          final float toCornerSize,
          final float interpolation,
          final RectF frame,
          final Measurable sizeF) {

    // Let the subclass update the corner with the size measured from the frame
    applyEdge(shapeAppearanceModel, toCornerSize, interpolation, sizeF.measure(frame));
  }

  // Template method to allow subclasses to override the corner update logic
  public abstract void applyEdge(
          final com.google.android.material.shape.i shapeAppearanceModel,
          final float toCornerSize,
          final float interpolation,
          final float cornerPath);
}
