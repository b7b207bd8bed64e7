/*
 * Binder stub that decodes incoming transactions by code and calls abstract ad methods that
 * subclasses implement, passing its interface descriptor to the base. Codes 1 and 2 reply with a
 * string, 3 passes a wrapped remote object to setWrappedView, and 4 and 5 report a click and an
 * impression.
 */
package ir.tapsell.plus;

import android.os.Parcel;

public abstract class CustomRenderedAdStub extends AbstractBinderStub implements CustomRenderedAdApi {

    public CustomRenderedAdStub() {
        super("com.google.android.gms.ads.internal.customrenderedad.client.ICustomRenderedAd");
    }

    @Override
    protected final boolean dispatchTransaction(int aCode, Parcel parcel, Parcel parcel2, int flags) {
        // Each handled case writes the no-exception header before any reply payload, in the order
        // the caller reads them. Unknown codes return false to mark the transaction unhandled.
        switch (aCode) {
            case 1:
                final String innerReply = getBaseText();
                parcel2.writeNoException();
                parcel2.writeString(innerReply);
                break;
            case 2:
                final String innerReply2 = getContentText();
                parcel2.writeNoException();
                parcel2.writeString(innerReply2);
                break;
            case 3:
                final WrappedObject callback = WrappedObject.Stub.fromBinder(parcel.readStrongBinder());
                ParcelHelper.checkConsumed(parcel);
                setWrappedView(callback);
                parcel2.writeNoException();
                break;
            case 4:
                onClick();
                parcel2.writeNoException();
                break;
            case 5:
                onImpression();
                parcel2.writeNoException();
                break;
            default:
                return false;
        }
        return true;
    }
}
