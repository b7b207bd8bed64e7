/*
 * Interface for a surface with showing state, settable background and shadow padding.
 */
package ir.tapsell.plus;

import android.graphics.drawable.Drawable;

public interface PopupHost {
    boolean isShowing();

    void setBackgroundDrawable(Drawable drawable);

    void setShadowPadding(int i, int i2, int i3, int i4);
}
