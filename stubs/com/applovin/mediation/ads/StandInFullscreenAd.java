// Stand-in for AppLovin MAX (a base of the stand-in alone): what its interstitial and rewarded ads
// share. A load answers loaded; a show reports displayed and its revenue, the reward where there
// is one, then hidden.
package com.applovin.mediation.ads;

import com.applovin.impl.mediation.a.a;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import stubs.StandInAds;

abstract class StandInFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Every load succeeds here, and onAdLoadFailed is never called, as it can be in MAX.
     */
    public void loadAd() {
        MaxAd ad = new a(format, adUnitId);
        StandInAds.post(() -> {
            loadedAd = ad;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    /**
     * With nothing loaded, this returns silently and no listener hears of it.
     */
    void show(Consumer<MaxAd> reward) {
        MaxAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        StandInAds.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener != null) {
                reward.accept(ad);
                listener.onAdHidden(ad);
            }
        });
    }
}
