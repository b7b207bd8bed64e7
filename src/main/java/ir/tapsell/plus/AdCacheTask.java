/*
 * Fetches cached data for one request key over a time window by calling the base task's reflective
 * method, then stores the result and any time bounds in the shared state.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.L;

import java.lang.reflect.InvocationTargetException;

public final class AdCacheTask extends BaseTask2 {
    private final CacheRequest request;
    private final long fromTime, toTime;

    public AdCacheTask(TaskContext taskContext, String method, String obj, L builder, int taskId, int expectedOffset, CacheRequest request, long fromTime, long toTime) {
        super(taskContext, "KHu8Xbxzr2mu9S25CNgKE5zXBf18Zj2waiAPYoFRjyhOXCyg+mYLv2x/JjCH7GjX", "NOrE2caDXO4nkFR2Fjy7NgGPKtPlIg1WAorknI/US68=", builder, taskId, 11);
        this.request = request;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    @Override
    protected final void execute() throws IllegalAccessException, InvocationTargetException {
        if (request == null)
            return;
        // The method is called statically (null receiver) with the key and the window;
        // CacheResponse parses the returned string.
        CacheResponse data = new CacheResponse((String) method.invoke(null, request.getKey(), fromTime, toTime));
        // Locking state makes the data and both bounds change together for other threads that lock
        // it.
        synchronized (state) {
            state.setData(data.data);
            // A negative bound means none was given, so the state keeps its earlier value.
            if (data.minTime >= 0)
                state.setMinTime(data.minTime);
            if (data.maxTime >= 0)
                state.setMaxTime(data.maxTime);
        }
    }
}
