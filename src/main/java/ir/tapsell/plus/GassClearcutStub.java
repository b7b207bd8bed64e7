/*
 * Handles incoming binder transactions for the descriptor string passed to AbstractBinderStub. For
 * codes 2 through 8 it reads that transaction's arguments in order, calls
 * ParcelHelper.checkFullyRead, and replies with a success header. Any other code is reported as
 * unhandled.
 */
package ir.tapsell.plus;

import android.os.Parcel;

public abstract class GassClearcutStub extends AbstractBinderStub implements GassClearcutService {
    public GassClearcutStub() {
        super("com.google.android.gms.gass.internal.clearcut.IGassClearcut");
    }

    // Reads the arguments of each known transaction and discards them.
    @Override // ir.tapsell.plus.AbstractBinderStub
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel parcel2, int flags) {
        // Parcel reads are sequential, so each case must read the same types in the same order as
        // the sender wrote them. For example, code 8 expects a binder and then two strings.
        switch (code) {
            case 2:
                WrappedObject.Stub.asInterface(parcel.readStrongBinder());
                parcel.readString();
                ParcelHelper.checkFullyRead(parcel);
                break;
            // Code 3 carries no arguments and goes straight to the reply.
            case 3:
                break;
            case 4:
                parcel.createIntArray();
                ParcelHelper.checkFullyRead(parcel);
                break;
            case 5:
                parcel.createByteArray();
                ParcelHelper.checkFullyRead(parcel);
                break;
            case 6:
                parcel.readInt();
                ParcelHelper.checkFullyRead(parcel);
                break;
            case 7:
                parcel.readInt();
                ParcelHelper.checkFullyRead(parcel);
                break;
            case 8:
                WrappedObject.Stub.asInterface(parcel.readStrongBinder());
                parcel.readString();
                parcel.readString();
                ParcelHelper.checkFullyRead(parcel);
                break;
            default:
                // Unknown codes return false without writing anything to the reply parcel.
                return false;
        }
        // writeNoException writes the header that the calling side's readException checks, so it
        // must come before any reply data.
        parcel2.writeNoException();
        return true;
    }
}
