/*
 * Forwards connectivity changes to its NetworkMonitor: new capabilities are stored, and a lost
 * network clears them to null. Both updates lock NetworkMonitor.class, which orders them with any
 * other code that locks that class.
 */
package ir.tapsell.plus;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

final class NetworkCallbackListener extends ConnectivityManager.NetworkCallback {
    final NetworkMonitor owner;

    NetworkCallbackListener(NetworkMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        synchronized (NetworkMonitor.class) {
            NetworkMonitor.setCapabilities(this.owner, capabilities);
        }
    }

    @Override
    public final void onLost(Network network) {
        synchronized (NetworkMonitor.class) {
            NetworkMonitor.setCapabilities(this.owner, (NetworkCapabilities) null);
        }
    }
}
