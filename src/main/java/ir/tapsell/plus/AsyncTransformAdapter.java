/*
 * Adapts a synchronous ValueTransform to AsyncTransform. applyAsync runs processValue on the
 * calling thread and wraps the result in an immediate future, so its exceptions are thrown
 * directly rather than returned as a failed future.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.zzdxn;
import com.google.android.gms.internal.ads.zzfev;
import com.google.common.util.concurrent.ListenableFuture;

import org.json.JSONException;

public final class AsyncTransformAdapter implements AsyncTransform {

    public final ValueTransform delegate;

    public AsyncTransformAdapter(ValueTransform delegate) {
        this.delegate = delegate;
    }

    @Override
    public final ListenableFuture applyAsync(Object input) throws zzdxn, zzfev, JSONException {
        return FutureHelpers.immediate(delegate.processValue(input));
    }
}
