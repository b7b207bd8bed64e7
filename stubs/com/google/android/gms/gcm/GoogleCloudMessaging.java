package com.google.android.gms.gcm;

import android.content.Context;

/**
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), which no registry serves. The
 * code only keeps the instance.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }
}
