// Stand-in for Google Mobile Ads: a banner view; a load answers loaded, then impression and its paid event.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import stubs.StandInAds;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * The request is ignored here, and any load with a size set reports loaded, impression and
     * paid event, unlike the real SDK, which fetches an ad and can fail.
     */
    public void loadAd(AdRequest request) {
        StandInAds.post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (adSize == null) {
                adListener.onAdFailedToLoad(new LoadAdError(1, "Ad size not set"));
                return;
            }
            adListener.onAdLoaded();
            adListener.onAdImpression();
            if (paidListener != null) {
                paidListener.onPaidEvent(AdValue.forImpression(adUnitId));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
