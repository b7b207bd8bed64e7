/*
 * Binder stub base for the IOnCustomRenderedAdLoadedListener descriptor. Its asInterface turns an
 * IBinder into a RenderEngine.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.IInterface;

public abstract class OnCustomRenderedAdLoadedListenerStub extends AbstractBinderStub implements RenderEngine {
    protected OnCustomRenderedAdLoadedListenerStub() {
        super(null);
    }

    public static RenderEngine asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.customrenderedad.client.IOnCustomRenderedAdLoadedListener");
        // A binder from the same process that already implements RenderEngine is returned
        // directly; any other binder is wrapped in a proxy.
        if (queryLocalInterface instanceof RenderEngine) {
            return (RenderEngine) queryLocalInterface;
        }
        return new OnCustomRenderedAdLoadedListenerProxy(binder);
    }
}
