package com.crashlytics.android;

/**
 * Stand-in for Fabric Crashlytics (com.crashlytics.android), which no registry serves. It reports
 * to no one.
 */
public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
    }
}
