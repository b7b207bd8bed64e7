package ir.zendatia.papillon.papillonchef.story.view.tooltip;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A tooltip's arrow points the way it is asked to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrowDrawableTest {

    @Test
    public void anArrowAskedToPointRightDoes() {
        ArrowDrawable arrow = new ArrowDrawable(ArrowDrawable.RIGHT);
        arrow.setColor(Color.RED);
        arrow.setBounds(0, 0, 40, 40);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        arrow.draw(new Canvas(drawn));
        // its base runs down the left edge and its tip is at the middle of the right one
        assertEquals(Color.RED, drawn.getPixel(2, 2));
        assertEquals(Color.RED, drawn.getPixel(37, 20));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(37, 2));
    }
}
