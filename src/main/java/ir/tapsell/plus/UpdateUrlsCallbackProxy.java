/*
 * Sends URL-update results to a remote callback over a binder. Success carries a typed list as
 * transaction code 1, and failure carries an error message as code 2, each in a freshly obtained
 * data parcel.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

public final class UpdateUrlsCallbackProxy extends BinderProxyBase implements UpdateUrlsListener {
    UpdateUrlsCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.query.IUpdateUrlsCallback");
    }

    @Override // ir.tapsell.plus.UpdateUrlsListener
    public final void onUrlsUpdated(List list) {
        Parcel parcelC = obtainData();
        // writeTypedList writes the element count and then each Parcelable element; a null list is
        // written as -1.
        parcelC.writeTypedList(list);
        sendTransaction(1, parcelC);
    }

    @Override // ir.tapsell.plus.UpdateUrlsListener
    public final void onUrlsUpdateFailed(String errorMessage) {
        Parcel parcelC = obtainData();
        parcelC.writeString(errorMessage);
        sendTransaction(2, parcelC);
    }
}
