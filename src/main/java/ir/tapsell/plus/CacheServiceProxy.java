/*
 * Client-side binder proxy for the ICacheService interface. Each method writes one parcelable
 * argument, sends a transaction numbered 1, 2 or 3, reads the reply and recycles it before
 * returning. Nothing is shared between calls besides the binder.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzaxy;
import com.google.android.gms.internal.ads.zzayb;

public final class CacheServiceProxy extends BinderProxyBase implements IInterface {
    CacheServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.cache.ICacheService");
    }

    public final long getCacheSize(zzayb param) {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, param);
        // Transaction 3 answers with a single long.
        Parcel reply = transact(3, data);
        long result = reply.readLong();
        // The result is read before recycling, because the reply parcel must not be used after it
        // is recycled.
        reply.recycle();
        return result;
    }

    public final zzaxy fetchAd(zzayb param) {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, param);
        Parcel reply = transact(1, data);
        // The reply is decoded with the zzaxy creator before it is recycled.
        zzaxy result = (zzaxy) ParcelHelper.readParcelable(reply, zzaxy.CREATOR);
        reply.recycle();
        return result;
    }

    public final zzaxy fetchAdBySource(zzayb param) {
        Parcel data = obtainParcel();
        ParcelHelper.writeParcelable(data, param);
        Parcel reply = transact(2, data);
        zzaxy result = (zzaxy) ParcelHelper.readParcelable(reply, zzaxy.CREATOR);
        reply.recycle();
        return result;
    }
}
