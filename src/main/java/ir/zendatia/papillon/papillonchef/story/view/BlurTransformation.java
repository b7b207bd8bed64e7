/*
 * Glide bitmap transformation that blurs each image with the RenderScript intrinsic blur. The
 * constructor creates one RenderScript context, and every transform call on the instance reuses
 * it. Each call copies the source bitmap and runs the blur from an input allocation into an output
 * allocation. It then copies the result back into the copy and frees the allocations and script it
 * created.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private RenderScript renderScript;

    public BlurTransformation(Context context) {
        this.renderScript = RenderScript.create(context);
    }

    @SuppressLint("NewApi")
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Copying into a mutable ARGB_8888 bitmap leaves the source bitmap untouched and gives the
        // four-byte-per-pixel layout that the U8_4 element of the blur script expects.
        Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(
                renderScript,
                blurredBitmap,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED
        );
        // The output takes the same type as the input, so copying it back into blurredBitmap
        // matches its size and format.
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicBlur.setInput(input);

        // Set the blur radius
        scriptIntrinsicBlur.setRadius(25f);

        // Start the ScriptIntrinsicBlur
        scriptIntrinsicBlur.forEach(output);

        // Copy the output to the blurred bitmap
        output.copyTo(blurredBitmap);

        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();

        return blurredBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Every instance feeds the same constant bytes, so all blurred results share one
        // disk-cache identity whatever context was passed in.
        messageDigest.update("blur transformation".getBytes());
    }

    public String key() {
        return null;
    }
}
