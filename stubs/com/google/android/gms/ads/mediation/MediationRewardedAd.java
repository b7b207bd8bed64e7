package com.google.android.gms.ads.mediation;

/**
 * Stand-in for Google Mobile Ads' MediationRewardedAd (com.google.android.gms.ads.mediation), whose
 * public API no served version has. The code only passes it on.
 */
public interface MediationRewardedAd {
}
