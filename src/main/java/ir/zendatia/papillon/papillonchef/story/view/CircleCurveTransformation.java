/*
 * Glide bitmap transformation that draws the source image clipped to a circle of half the target
 * width, then erases a second circle of the same radius centred to the right, so the result is a
 * disc with a curved bite out of its right side. The equality test, the hash and the disk cache
 * key all depend only on the stored offset, so Glide treats two instances with the same offset as
 * the same transformation and caches their output under one key.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public final class CircleCurveTransformation extends BitmapTransformation {

    private static final byte[] cacheKeyBytes =
            "ir.zendatia.papillon.papillonchef.story.view.CircleCurveTransformation".getBytes(Charset.forName("UTF-8"));
    private final int offset;

    /**
     * @param offset horizontal shift of the cut-out circle; only its absolute value is used, as a shift to the left
     */
    CircleCurveTransformation(int offset) {
        super();
        // Any sign is turned into a leftward shift: 10 and -10 both store -10, which moves the
        // erasing circle 10 pixels toward the image.
        this.offset = -Math.abs(offset);
    }

    // Crops the image to a circle and cuts a circular curve out of its right side
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toCrop, int width, int height) {
        Bitmap toReturn = pool.get(width , height, Bitmap.Config.ARGB_8888);
        if (toReturn == null) {
            toReturn = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(toReturn);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The first circle is drawn with the default opaque paint only to mark the pixels the
        // bitmap may cover. It uses radius width/2, so if height is smaller than width the disc is
        // clipped top and bottom.
        canvas.drawCircle(width/2 , height / 2, width/2 , paint);

        // SRC_IN keeps source pixels only where the circle was already drawn, which crops the
        // image to the disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The source is drawn unscaled at the origin, so only the part of toCrop that lies inside
        // width by height shows.
        canvas.drawBitmap(toCrop, 0 , 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // DST_OUT removes existing pixels wherever this circle paints. Its centre x is 1.5 times
        // width plus offset: with width 100 and offset -20 the centre is at 130 and the radius is
        // 50, so everything from x = 80 rightwards is cleared.
        canvas.drawCircle(width + (width/2f) + offset, height/2f, width/2 , paint);


        return toReturn;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCurveTransformation && offset == ((CircleCurveTransformation) o)
                .offset;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(-245419976,
                Util.hashCode(offset));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
        // Writing the offset as four bytes after the class bytes gives each offset its own cache
        // key, matching equals.
        messageDigest.update(ByteBuffer.allocate(4).putInt(offset).array());
    }
}
