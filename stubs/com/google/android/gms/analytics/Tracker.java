package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics), which no registry
 * serves. It sends nothing.
 */
public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(java.util.Map<String, String> params) {
    }
}
