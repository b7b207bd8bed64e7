/*
 * Static helper that makes a new ServiceConnector for the context on every call and returns the
 * Future from connecting with the payload.
 */
package ir.tapsell.plus;

import android.content.Context;

import com.google.android.gms.internal.ads.zzayb;

import java.util.concurrent.Future;

public final class RequestFutures {
    public static final Future request(Context context, zzayb payload) {
        return new ServiceConnector(context).connect(payload);
    }
}
