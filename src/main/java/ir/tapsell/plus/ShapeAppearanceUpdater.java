package ir.tapsell.plus;

import android.graphics.RectF;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

public abstract class ShapeAppearanceUpdater {
  /**
   * Measures the frame with sizeF and passes only that float to applyEdge; the frame itself is not
   * passed on.
   */
  public void applyToRect(
          final ShapeAppearanceModel shapeAppearanceModel,
          final float toCornerSize,
          final float interpolation,
          final RectF frame,
          final CornerSize sizeF) {

    // Let the subclass update the corner with the size measured from the frame
    applyEdge(shapeAppearanceModel, toCornerSize, interpolation, sizeF.getCornerSize(frame));
  }

  // Template method to allow subclasses to override the corner update logic
  public abstract void applyEdge(
          final ShapeAppearanceModel shapeAppearanceModel,
          final float toCornerSize,
          final float interpolation,
          final float cornerPath);
}
