/*
 * Both constructors end in the two-argument one, which switches auto-linking off right after the
 * parent constructor. Urls and tags then stay plain in every setText until auto-linking is enabled
 * again.
 */
package ir.zendatia.papillon.papillonchef.ui.components.autolink;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An auto-link text view that links nothing until setIsAutoLinkEnabled(true).
 */
public class AutoLinkTextViewDefaultDisabled extends AutoLinkTextView {

    public AutoLinkTextViewDefaultDisabled(Context context) {
        this(context, null);
    }

    public AutoLinkTextViewDefaultDisabled(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsAutoLinkEnabled(false);
    }
}
