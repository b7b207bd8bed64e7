package ir.tapsell.plus;

import android.view.ViewGroup;

/**
 * Stand-in for the Tapsell Plus SDK's native ad holder, which no registry serves: the container a
 * native ad goes into and the layout it is drawn with.
 */
public class AdHolder {

    final ViewGroup container;
    final int layoutId;

    AdHolder(ViewGroup container, int layoutId) {
        this.container = container;
        this.layoutId = layoutId;
    }
}
