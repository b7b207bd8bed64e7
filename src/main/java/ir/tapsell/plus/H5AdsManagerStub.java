/*
 * Receives binder transactions for the H5 ads manager interface and routes them to the abstract
 * handleMessage and clear. asInterface turns a binder into the same interface.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class H5AdsManagerStub extends BinderStub implements H5AdsManager {
    public H5AdsManagerStub() {
        super("com.google.android.gms.ads.internal.h5.client.IH5AdsManager");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Code 1 carries one string for handleMessage, and code 2 calls clear with no arguments.
        // Any other code returns false, which leaves the transaction unhandled.
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            clear();
        } else {
            String string = parcel.readString();
            ParcelHelper.verifyNoDataLeft(parcel);
            handleMessage(string);
        }
        // A handled call writes a no-exception header into the reply.
        parcel2.writeNoException();
        return true;
    }

    public static H5AdsManager asInterface(IBinder iBinder) {
        if (iBinder == null)
            return null;

        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.h5.client.IH5AdsManager");

        // When the binder lives in the same process, its local object is returned as is. Otherwise
        // calls go through a proxy.
        if ((queryLocalInterface instanceof H5AdsManager)) {
            return ((H5AdsManager) queryLocalInterface);
        }

        return new H5AdsManagerProxy(iBinder);
    }
}
