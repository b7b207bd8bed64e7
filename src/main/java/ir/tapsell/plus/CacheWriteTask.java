/*
 * Waits for a TaskContext's pending future, if one exists, and then feeds the serialized bytes of
 * its N4 result into the target L object. The write holds the target's monitor, so tasks that
 * share one target do not interleave their writes. A missing result ends the task without writing.
 * Parse failures (zzgwy) and NullPointerException are swallowed, and call returns null on every
 * path that completes.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.L;
import com.google.android.gms.internal.ads.N4;
import com.google.android.gms.internal.ads.o5;
import com.google.android.gms.internal.ads.w5;
import com.google.android.gms.internal.ads.zzgwy;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class CacheWriteTask implements Callable {
    private final TaskContext source;
    private final L target;

    public CacheWriteTask(TaskContext source, L target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public final Object call() throws InterruptedException, ExecutionException {
        if (this.source.getPendingFuture() != null) {
            // The wait makes sure the earlier step has finished before its result is read. Its
            // InterruptedException or ExecutionException propagates out of call.
            this.source.getPendingFuture().get();
        }
        N4 result = this.source.getResult();
        if (result != null) {
            try {
                synchronized (this.target) {
                    w5 stream = this.target;
                    // The whole byte array is passed, from offset 0 to its full length, with
                    // default o5 options.
                    byte[] bytes = result.j();
                    o5 options = o5.a();
                    stream.k(bytes, 0, bytes.length, options);
                }
            } catch (zzgwy e) {
                // Unparsable data is ignored
            } catch (NullPointerException e2) {
            }
        }
        return null;
    }
}
