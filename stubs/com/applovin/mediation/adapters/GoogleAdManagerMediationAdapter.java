// Stand-in for AppLovin MAX: its Google adapter, holding the Google ad it loaded; this stand-in mediates no Google ads, so it holds none.
package com.applovin.mediation.adapters;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class GoogleAdManagerMediationAdapter {
    private com.google.android.gms.ads.admanager.AdManagerAdView adView;
    private NativeAd nativeAd;
    private com.google.android.gms.ads.admanager.AdManagerInterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
}
