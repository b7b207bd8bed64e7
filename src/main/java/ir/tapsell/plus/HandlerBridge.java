/*
 * Receives messages on the given looper's thread and hands each one to the owner's static dispatch
 * method.
 */
package ir.tapsell.plus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class HandlerBridge extends Handler {

    final HandlerOwner owner;

    HandlerBridge(final HandlerOwner owner, final Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message message) {
        HandlerOwner.dispatchMessage(this.owner, message);
    }
}
