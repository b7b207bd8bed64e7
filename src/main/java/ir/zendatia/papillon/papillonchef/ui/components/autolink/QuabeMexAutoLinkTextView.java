/*
 * Adds nothing to AutoLinkTextView: both constructors pass straight to the parent, so auto-linking
 * starts on and setText behaves the same.
 */
package ir.zendatia.papillon.papillonchef.ui.components.autolink;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The auto-link text view of comments and notifications.
 */
public class QuabeMexAutoLinkTextView extends AutoLinkTextView {

    public QuabeMexAutoLinkTextView(Context context) {
        super(context);
    }

    public QuabeMexAutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
