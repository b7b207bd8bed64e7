/*
 * Opens a ServiceClient whose connected and failed callbacks share one ConnectionFuture, which
 * connect returns to the caller. The static accessors let those callbacks reach the connection,
 * the lock and the connected flag, and close the connection. The connection field is read and
 * replaced under lock.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzayb;

import java.util.concurrent.Future;

public final class ServiceConnector {
    private final Context context;
    private ServiceClient connection;
    private boolean connected;
    private final Object lock = new Object();

    ServiceConnector(Context context2) {
        this.context = context2;
    }

    static ServiceClient getConnection(ServiceConnector serviceConnector) {
        return serviceConnector.connection;
    }

    static Object getLock(ServiceConnector serviceConnector) {
        return serviceConnector.lock;
    }

    static void markConnected(ServiceConnector serviceConnector, boolean z) {
        serviceConnector.connected = true;
    }

    /**
     * Runs under lock. The null check makes repeated calls harmless. flushPendingCommands sends
     * pending binder reference releases to the kernel right away.
     */
    static void disconnect(ServiceConnector serviceConnector) {
        synchronized (serviceConnector.lock) {
            com.google.android.gms.common.internal.b client = serviceConnector.connection;
            if (client != null) {
                client.disconnect();
                serviceConnector.connection = null;
                Binder.flushPendingCommands();
            }
        }
    }

    static boolean isConnected(ServiceConnector serviceConnector) {
        return serviceConnector.connected;
    }

    /**
     * The future and both callbacks are built before locking. The lock is held only while the
     * client is created and told to connect, so a callback that needs the lock waits until connect
     * returns.
     */
    final Future connect(zzayb request) {
        ConnectionFuture future = new ConnectionFuture(this);
        ConnectedCallback connectedCallback = new ConnectedCallback(this, request, future);
        ConnectionFailedCallback failedCallback = new ConnectionFailedCallback(this, future);
        synchronized (this.lock) {
            this.connection = new ServiceClient(this.context, zzt.zzt().zzb(), connectedCallback, failedCallback);
            this.connection.checkAvailabilityAndConnect();
            return future;
        }
    }
}
