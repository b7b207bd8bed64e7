/*
 * Runnable that hands a captured view to its handler, so a view event can be posted and handled
 * later on any executor.
 */
package ir.tapsell.plus;

import android.view.View;

final class ViewClickTask implements Runnable {
    final ViewHandler owner;

    final View view;

    ViewClickTask(ViewHandler owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        this.owner.handle(this.view);
    }
}
