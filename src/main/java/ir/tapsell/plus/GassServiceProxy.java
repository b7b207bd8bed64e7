/*
 * A binder proxy for the named remote interface. Each call writes its request into a fresh data
 * parcel and sends it with a fixed transaction code. Codes 1 and 3 wait for a reply, which is read
 * as a parcelable; code 2 is one-way.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzfoy;
import com.google.android.gms.internal.ads.zzfpb;
import com.google.android.gms.internal.ads.zzfpd;
import com.google.android.gms.internal.ads.zzfpk;
import com.google.android.gms.internal.ads.zzfpm;

public final class GassServiceProxy extends BinderProxyBase implements IInterface {
    GassServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.gass.internal.IGassService");
    }

    /**
     * The reply is recycled right after reading, so the result must be read out completely before
     * that happens.
     */
    public final zzfpd fetchSignals(zzfpb request) {
        Parcel data = obtainData();
        ParcelHelper.writeParcelable(data, request);
        Parcel reply = transact(1, data);
        zzfpd result = (zzfpd) ParcelHelper.readParcelable(reply, zzfpd.CREATOR);
        reply.recycle();
        return result;
    }

    public final zzfpm fetchConfig(zzfpk request) {
        Parcel data = obtainData();
        ParcelHelper.writeParcelable(data, request);
        Parcel reply = transact(3, data);
        zzfpm result = (zzfpm) ParcelHelper.readParcelable(reply, zzfpm.CREATOR);
        reply.recycle();
        return result;
    }

    /**
     * A one-way transaction, so the call returns without a reply and without waiting for the
     * remote side.
     */
    public final void reportEvent(zzfoy event) {
        Parcel data = obtainData();
        ParcelHelper.writeParcelable(data, event);
        transactOneway(2, data);
    }
}
