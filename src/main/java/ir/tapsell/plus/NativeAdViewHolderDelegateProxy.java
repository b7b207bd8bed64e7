/*
 * Client-side binder proxy that sends AdViewHolderDelegate calls over an IBinder under a fixed
 * interface descriptor; each method fills a parcel from obtainParcel and sends it with a
 * transaction code.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.Parcel;

public final class NativeAdViewHolderDelegateProxy extends BinderProxyBase implements AdViewHolderDelegate {
    NativeAdViewHolderDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.formats.client.INativeAdViewHolderDelegate");
    }

    @Override // ir.tapsell.plus.AdViewHolderDelegate
    public final void setNativeAd(WrappedObject nativeAd) {
        Parcel data = obtainParcel();
        ParcelHelper.writeInterface(data, nativeAd);
        // Codes 3, 1 and 2 select setNativeAd, bindView and unbind on the receiving side, so they
        // must match its numbering.
        transact(3, data);
    }

    @Override // ir.tapsell.plus.AdViewHolderDelegate
    public final void bindView(WrappedObject view) {
        Parcel data = obtainParcel();
        ParcelHelper.writeInterface(data, view);
        transact(1, data);
    }

    @Override // ir.tapsell.plus.AdViewHolderDelegate
    public final void unbind() {
        // Unbind writes no arguments of its own into the parcel.
        transact(2, obtainParcel());
    }
}
