/*
 * Turns connectivity broadcasts into a remembered state and passes it to registered
 * ConnectivityListener objects. onReceive sets connected to true when NetworkUtils.isConnected
 * reports a connection, to false only when the broadcast carries EXTRA_NO_CONNECTIVITY, and
 * otherwise keeps the previous value; then every listener hears the current state. addListener
 * reports the current state to the new listener at once.
 */
package com.quabemex.papad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

class ConnectivityReceiver extends BroadcastReceiver {

    protected List listeners;
    /**
     * Stays null until the first broadcast settles a state, which is why it is a Boolean and not a
     * boolean.
     */
    protected Boolean connected;

    public ConnectivityReceiver() {
        super();
        listeners = new ArrayList();
        connected = null;
    }

    // nothing is reported while the state is still unknown
    private void notifyListener(ConnectivityListener listener) {
        if (connected != null && listener != null) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }

    private void notifyListeners() {
        for (Object o : listeners) {
            notifyListener((ConnectivityListener) o);
        }
    }

    public void addListener(ConnectivityListener l) {
        listeners.add(l);
        notifyListener(l);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;

        if (NetworkUtils.isConnected(context)) {
            connected = true;
        } else {
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                connected = false;
            }
        }

        notifyListeners();
    }

    interface ConnectivityListener {
        void onConnected();

        void onDisconnected();
    }
}
