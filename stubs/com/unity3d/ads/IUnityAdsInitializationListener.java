package com.unity3d.ads;

/**
 * Stand-in for the Unity Ads SDK's initialization listener (com.unity3d.ads), which no registry
 * serves. The code implements none of its callbacks, and the stand-in calls none.
 */
public interface IUnityAdsInitializationListener {
}
