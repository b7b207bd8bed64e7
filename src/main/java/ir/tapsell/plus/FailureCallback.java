/*
 * Adapts a future transform so that its input, a Throwable, is recorded as a failure on the held
 * callback, and the transform yields an already completed future.
 */
package ir.tapsell.plus;

import com.google.common.util.concurrent.ListenableFuture;

public final class FailureCallback implements AsyncTransform {
    public final LoadCallback futureSetter;

    public FailureCallback(LoadCallback LoadCallback) {
        this.futureSetter = LoadCallback;
    }

    @Override
    public final ListenableFuture apply(Object obj) {
        // The input must be a Throwable; any other type fails with ClassCastException before the
        // callback is touched.
        this.futureSetter.setFailure((Throwable) obj);
        return FutureUtils.completedFuture(null);
    }
}
