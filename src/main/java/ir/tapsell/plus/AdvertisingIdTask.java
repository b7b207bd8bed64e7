package ir.tapsell.plus;

import com.google.android.gms.internal.ads.L;

import java.lang.reflect.InvocationTargetException;

public final class AdvertisingIdTask extends BaseTask2 {

    /**
     * Shared by all instances. It is volatile so the unlocked first check in fetchId sees a fully
     * published value.
     */
    private volatile static Long cachedId = null;
    private static final Object lock = new Object();

    public AdvertisingIdTask(
            TaskContext taskContext,
            String appId,
            String adUnitId,
            L adResultCallback,
            int adRequestType,
            int networkId) {
        super(
                taskContext,
                "1eWk7vHD3Ee+FybzKEoWLH07Pvdxo5flYR768ntLvpJZNSFjE7xgNzi+al9tiZC4",
                "w5tjCRfZfXWJzckDvIkXwf5aGJEVejLzfxhnwyqJH5E=",
                adResultCallback,
                adRequestType,
                22);
    }

    /**
     * Invokes the reflected method once, caches its value and stores it in the builder.
     *
     * @throws IllegalAccessException    if there is an issue with the reflection API
     * @throws InvocationTargetException if there is an issue with the reflection API
     */
    @Override
    protected final void fetchId() throws IllegalAccessException, InvocationTargetException {
        if (cachedId == null) {
            // double-checked lazy initialization of the cached value
            synchronized (lock) {
                // The second check under the lock stops two threads from both invoking the method.
                if (cachedId == null) {
                    // A static call with no arguments. If it returns null, the cache stays empty
                    // and the next call tries again.
                    cachedId = (Long) method.invoke(null, (Object[]) null);
                }
            }
        }
        // Writes to the builder are serialised with any other code that locks on the same builder.
        synchronized (builder) {
            builder.setValue(cachedId);
        }
    }
}
