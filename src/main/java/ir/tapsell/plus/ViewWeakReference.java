package ir.tapsell.plus;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * WeakReference to a View that adds nothing beyond fixing the referent type.
 */
public final class ViewWeakReference extends WeakReference<View> {

    public ViewWeakReference(View referent) {
        super(referent);
    }

}
