/*
 * Async recovery step: apply casts the incoming failure to Exception, hands it with a fixed
 * message to zze.zzb, and returns a future already completed with null.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.util.zze;
import com.google.common.util.concurrent.ListenableFuture;

public final class AssetLoadErrorHandler implements AsyncFunction {
    /**
     * The constructor argument is ignored and nothing is stored.
     */
    public AssetLoadErrorHandler(Object obj) {}

    @Override
    public final ListenableFuture apply(Object throwable) {
        zze.zzb("Error during loading assets.", (Exception) throwable);
        return Futures.immediateFuture(null);
    }
}
