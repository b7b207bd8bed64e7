/*
 * Keeps a lazily opened connection to a remote cache service and forwards cache queries to it,
 * with the shared state guarded by one lock object. initialize stores the application context and
 * then, depending on flags read through zzba.zzc(), either connects at once or registers a
 * DeferredConnectListener. connectClient builds a CacheServiceClient whose callback and failure
 * listener are given this manager. The static accessors expose the client and lock, set the
 * service proxy, and tear the connection down. Queries made while no proxy is set return fallback
 * results instead of throwing.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.internal.ads.zzaxy;
import com.google.android.gms.internal.ads.zzayb;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class CacheServiceManager {
    private Context context;
    private CacheServiceProxy cacheService;
    private CacheServiceClient connectionClient;
    /**
     * Handle of the pending clearTask run. It is null until rescheduleClear first schedules one
     * and is cancelled before being replaced, so at most one scheduled run is pending.
     */
    private ScheduledFuture clearFuture = null;
    private final Runnable clearTask = new CacheClearTask(this);
    /**
     * Guards context, connectionClient and cacheService. The query, connect, schedule, initialize
     * and disconnect paths lock on it, while getConnectionClient and the two static setters do
     * not; getLock exposes it so code outside this class can synchronize on the same object.
     */
    private final Object lock = new Object();

    public CacheServiceManager() {
    }

    // Returns -2 when the cache service cannot be queried
    public final long queryCacheSize(zzayb request) {
        synchronized (this.lock) {
            if (this.cacheService == null) {
                return -2L;
            }
            // Only an extended service is asked for the size, so a connected client that is not
            // extended also falls through to -2.
            if (this.connectionClient.isExtendedService()) {
                try {
                    return this.cacheService.getCacheSize(request);
                } catch (RemoteException e) {
                    // After logging, control falls through to the same -2 result as the other
                    // failure paths.
                    Logger3.warn("Unable to call into cache service.", e);
                }
            }
            return -2L;
        }
    }

    public final zzaxy getCacheEntry(zzayb request) {
        synchronized (this.lock) {
            if (this.cacheService == null) {
                // Without a proxy an empty zzaxy is returned, so the no-service case never yields
                // null.
                return new zzaxy();
            }
            try {
                // Extended services are queried by source and other services through the plain
                // fetch. Both share the RemoteException fallback below.
                return this.connectionClient.isExtendedService() ? this.cacheService.fetchAdBySource(request) : this.cacheService.fetchAd(request);
            } catch (RemoteException e) {
                Logger3.warn("Unable to call into cache service.", e);
                return new zzaxy();
            }
        }
    }

    private final void connectClient() {
        synchronized (this.lock) {
            // This does nothing before initialize has stored a context, and it reuses an existing
            // client, so repeated calls keep at most one client at a time.
            if (this.context != null) {
                if (this.connectionClient == null) {
                    this.connectionClient = createClient(new CacheConnectionCallbacks(this), new CacheConnectionFailedListener(this));
                    this.connectionClient.checkAvailabilityAndConnect();
                }
            }
        }
    }

    public final void rescheduleClear() {
        Flag reconnectFlag = Flags.cacheReconnectEnabled;
        // When the flag is off, the whole step is skipped: no connect happens and an already
        // scheduled clear is not cancelled.
        if (((Boolean) zzba.zzc().a(reconnectFlag)).booleanValue()) {
            synchronized (this.lock) {
                this.connectClient();
                if (this.clearFuture != null) {
                    // cancel(false) does not interrupt a clear that has already started; only a
                    // run that has not begun is dropped.
                    this.clearFuture.cancel(false);
                }
                ScheduledExecutorService scheduledExecutorService = ScheduledExecutors.scheduler;
                Runnable runnable = this.clearTask;
                Flag delayFlag = Flags.cacheDisconnectDelayMs;
                // Example: with the delay flag at 30000, each call pushes the clear back to 30
                // seconds after the most recent call.
                this.clearFuture = scheduledExecutorService.schedule(runnable, ((Long) zzba.zzc().a(delayFlag)).longValue(), TimeUnit.MILLISECONDS);
            }
        }
    }

    public final void initialize(Context context) {
        if (context == null) {
            return;
        }
        synchronized (this.lock) {
            // Only the first non-null context is kept, and later calls return here even if they
            // pass a different context.
            if (this.context != null) {
                return;
            }
            // The application context is stored instead of the one passed in, so a passed Activity
            // is not retained by this manager.
            this.context = context.getApplicationContext();
            Flag connectOnInitFlag = Flags.cacheConnectOnInit;
            // Connecting at once takes priority. The deferred listener is registered only when the
            // immediate flag is off and the deferred flag is on. With both off, nothing connects
            // until connectClient is reached through rescheduleClear or connectIfNeeded.
            if (((Boolean) zzba.zzc().a(connectOnInitFlag)).booleanValue()) {
                this.connectClient();
            } else {
                Flag deferredConnectFlag = Flags.cacheConnectDeferred;
                if (((Boolean) zzba.zzc().a(deferredConnectFlag)).booleanValue()) {
                    DeferredConnectListener listener = new DeferredConnectListener(this);
                    zzt.zzb().c(listener);
                }
            }
        }
    }

    /**
     * This synchronizes on the instance, not on lock. It reads context, which connectClient has
     * already checked for null before calling.
     */
    protected final synchronized CacheServiceClient createClient(BaseGmsClient.BaseConnectionCallbacks callbacks,
            BaseGmsClient.BaseOnConnectionFailedListener failedListener) {
        return new CacheServiceClient(this.context, zzt.zzt().zzb(), callbacks, failedListener);
    }

    static CacheServiceClient getConnectionClient(CacheServiceManager manager) {
        return manager.connectionClient;
    }

    static Object getLock(CacheServiceManager manager) {
        return manager.lock;
    }

    /**
     * The client argument is not compared, so whatever client is current is cleared. The proxy is
     * left as it is.
     */
    static void clearConnectionClient(CacheServiceManager manager, CacheServiceClient client) {
        manager.connectionClient = null;
    }

    static void connectIfNeeded(CacheServiceManager manager) {
        manager.connectClient();
    }

    /**
     * Teardown runs in order: disconnect a live or connecting client, drop both references so that
     * later queries take the fallback paths, then flush pending binder commands.
     */
    static void disconnect(CacheServiceManager manager) {
        synchronized (manager.lock) {
            if (manager.connectionClient == null) {
                return;
            }
            if (manager.connectionClient.isConnected() || manager.connectionClient.isConnecting()) {
                manager.connectionClient.disconnect();
            }
            manager.connectionClient = null;
            manager.cacheService = null;
            Binder.flushPendingCommands();
        }
    }

    /**
     * This assigns without taking lock.
     */
    static void setCacheService(CacheServiceManager manager, CacheServiceProxy service) {
        manager.cacheService = service;
    }
}
