/*
 * Receives binder transactions for an instream ad callback interface and acknowledges the known
 * ones without acting on their contents.
 */
package ir.tapsell.plus;

import android.os.Parcel;

public abstract class InstreamAdCallbackStub extends AbstractBinderStub implements InstreamAdListener {
    public InstreamAdCallbackStub() {
        super("com.google.android.gms.ads.internal.instream.client.IInstreamAdCallback");
    }

    @Override // ir.tapsell.plus.AbstractBinderStub
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int flags) {
        // Code 1 carries no payload. Code 2 carries one int, which is read and discarded before
        // the parcel is checked for full consumption. Any other code returns false as unhandled.
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            parcel.readInt();
            ParcelHelper.ensureFullyRead(parcel);
        }
        // Both handled codes reply with an empty success header.
        parcel2.writeNoException();
        return true;
    }
}
