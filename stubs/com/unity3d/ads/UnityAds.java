package com.unity3d.ads;

import android.content.Context;

/**
 * Stand-in for the Unity Ads SDK's entry point (com.unity3d.ads), which no registry serves. It
 * reaches no ad network: initializing does nothing.
 */
public class UnityAds {

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
    }
}
