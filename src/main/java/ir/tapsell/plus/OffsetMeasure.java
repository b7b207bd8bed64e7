/*
 * Wraps a CornerSize and adds a constant offset to whatever size it reports, clamping the result
 * at zero. The constructor collapses chains of wrappers into one, so equality and hashing compare
 * only the innermost measure and the total offset.
 */
package ir.tapsell.plus;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;
import java.util.Arrays;

public final class OffsetMeasure implements CornerSize {
   private final CornerSize inner;
   private final float offset;

   public OffsetMeasure(float offset, CornerSize inner) {
      // Flatten nested offsets into a single wrapper around the innermost measure
      CornerSize tmp = inner;
      float tmpOffset = offset;
      while (tmp instanceof OffsetMeasure) {
         // Example: new OffsetMeasure(2, new OffsetMeasure(3, base)) stores base with an offset of
         // 5.
         tmpOffset += ((OffsetMeasure)tmp).offset;
         tmp = ((OffsetMeasure)tmp).inner;
      }

      this.inner = tmp;
      this.offset = tmpOffset;
   }

   @Override
   public float getCornerSize(RectF frame) {
      // Example: an inner size of 4 with an offset of -6 gives 0, not -2.
      return Math.max(0.0F, this.inner.getCornerSize(frame) + this.offset);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof OffsetMeasure)) {
         return false;
      } else {
         OffsetMeasure that = (OffsetMeasure)o;
         // Because nesting is flattened first, a wrapper built as 2 on top of 3 equals one built
         // directly with 5 over the same base.
         return !this.inner.equals(that.inner) ? false : this.offset == that.offset;
      }
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(new Object[]{this.inner, this.offset});
   }
}
