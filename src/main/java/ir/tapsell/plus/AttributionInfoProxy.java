/*
 * Wraps a binder for the named remote interface. Each getter sends a transaction with its own code
 * (2 for the text, 3 for the list), reads one value from the reply parcel and recycles the reply
 * before returning.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class AttributionInfoProxy extends BinderProxyBase implements AttributionInfo {
    AttributionInfoProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
    }

    @Override
    public final String getAttributionText() {
        Parcel reply = transactForReply(2, obtainRequest());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final List getAttributionList() {
        Parcel reply = transactForReply(3, obtainRequest());
        ArrayList list = ParcelHelper.readArrayList(reply);
        reply.recycle();
        return list;
    }
}
