package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms.ads.rewarded), whose public
 * API no served version has. The code only passes it on.
 */
public abstract class RewardedAd {
}
