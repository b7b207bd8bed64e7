/*
 * Binder proxy whose createNativeAdView writes three arguments with ParcelHelper.writeInterface
 * and then a fixed integer. It sends transaction 1 under the given interface descriptor and
 * returns the strong binder read from the reply.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.Parcel;

/**
 * A proxy for the remote {@link INativeAdViewDelegateCreator} implementation.
 */
public final class NativeAdViewDelegateCreatorProxy extends BinderProxyBase implements INativeAdViewDelegateCreator{
    NativeAdViewDelegateCreatorProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator");
    }

    @Override
    public final IBinder createNativeAdView(ws nativeAdViewDelegate, ws iNativeAdRef, ws ref, int i) {
        Parcel parcel = obtainRequest();
        ParcelHelper.writeInterface(parcel, nativeAdViewDelegate);
        ParcelHelper.writeInterface(parcel, iNativeAdRef);
        ParcelHelper.writeInterface(parcel, ref);
        parcel.writeInt(234310000);
        parcel = transactAndReadReply(1, parcel);
        IBinder obj = parcel.readStrongBinder();
        // The binder is read before the reply parcel is recycled, because a recycled parcel can no
        // longer be read.
        parcel.recycle();
        return obj;
    }
}
