/*
 * Binder stub base for the IOnContentAdLoadedListener descriptor. Its asInterface turns an IBinder
 * into a RemoteDataListener.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.IInterface;

public abstract class OnContentAdLoadedListenerStub extends AbstractBinderStub implements RemoteDataListener {
    protected OnContentAdLoadedListenerStub() {
        super(null);
    }

    public static RemoteDataListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
        // A binder from the same process that already implements the interface is returned as is;
        // otherwise calls go through a proxy.
        if (queryLocalInterface instanceof RemoteDataListener) {
            return (RemoteDataListener) queryLocalInterface;
        }
        return new OnContentAdLoadedListenerProxy(binder);
    }
}
