/*
 * Loads a drawable resource, tints it with a color and puts it into an ImageView. When loading or
 * tinting fails, the untinted resource is set instead. Loading tries the vector-compat loader
 * first and then the plain context loader. Tinting either puts a color filter on the drawable
 * itself or wraps and mutates it.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ir.zendatia.papillon.papillonchef.Logger;

public abstract class DrawableTintUtil {

    private static Drawable createVectorDrawable(Context context, int vectorRes) {
        // An id of 0 gives null without trying to load anything.
        if (vectorRes != 0) {
            try {
                return VectorDrawableCompat.create(context.getResources(), vectorRes, null);
            } catch (Exception e) {
                // If the vector loader throws, the generic loader is tried with the same id.
                return ContextCompat.getDrawable(context, vectorRes);
            }

        }
        return null;
    }

    private static Drawable tintDrawable(Drawable drawable, int color, boolean colorFilter) {
        try {
            Drawable drawableTint;
            if (colorFilter) {
                drawableTint = drawable;
                drawableTint.clearColorFilter();
                // SRC_IN keeps the drawable's alpha and replaces its colors with the given one.
                // This changes the passed drawable itself.
                drawableTint.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                drawableTint.invalidateSelf();
            } else {
                // mutate gives the wrapped drawable its own state, so the tint does not reach
                // other drawables loaded from the same resource.
                drawableTint = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(drawableTint, color);
            }
            return drawableTint;
        } catch (Exception e) {
            // Any exception is logged and returned as null so the caller can fall back.
            Logger.logSilently(e);
        }
        return null;
    }


    /**
     * @param context This is the context reference
     * @param vector  This is the drawable vector ID
     * @param color   This is the color you want to set like Color.GREEN or Color.parseColor("#00FFFF")
     */
    public static void setTintedImage(Context context, ImageView view, int vector, int color) {
        try {
            // Always takes the wrap-and-mutate path (colorFilter false).
            Drawable drawableTint = tintDrawable(createVectorDrawable(context, vector), color, false);
            // A null result, or an exception thrown here, sets the untinted resource.
            if (drawableTint == null) {
                view.setImageResource(vector);
            } else {
                view.setImageDrawable(drawableTint);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
            view.setImageResource(vector);
        }

    }

}
