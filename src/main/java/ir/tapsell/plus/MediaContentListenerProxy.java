/*
 * A binder proxy for the named listener interface. Its one call sends transaction 2 one-way, with
 * only the data parcel obtainData supplies.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.IInterface;

public final class MediaContentListenerProxy extends BinderProxyBase implements IInterface {
    MediaContentListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.IOnMediaContentChangedListener");
    }

    public final void onMediaContentChanged() {
        transactOneway(2, obtainData());
    }
}
