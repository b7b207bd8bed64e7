/*
 * Adapts a RenderAction to Callable: call runs perform, returns null, and lets zzfev propagate to
 * the caller.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.zzfev;

import java.util.concurrent.Callable;

public final class RenderActionCallable implements Callable {
    public final RenderAction task;

    public RenderActionCallable(RenderAction runnable) {
        this.task = runnable;
    }

    @Override
    public final Object call() throws zzfev {
        this.task.perform();
        return null;
    }
}
