package com.tinypiece.android.common.support;

/**
 * The ad events with the ad's details, for analytics.
 */
public interface AdSupportListenerEx {
    /**
     * ADSupport calls these only when the ad's details exist.
     */
    void onAdImpression(String token, ADSupport.AdInfo adInfo);

    void onAdDidClick(String token, ADSupport.AdInfo adInfo);

    void onAdDidDismiss(String token, ADSupport.AdInfo adInfo);

    void onAdRewarded(String token, ADSupport.AdInfo adInfo);

    /**
     * Carries no token, only the ad's details.
     */
    void onRevenuePaid(ADSupport.AdInfo adInfo);
}
