/*
 * Loads an AdMob interstitial with a privacy string in the network extras and keeps the returned
 * ad once the load callback delivers it. Paid events on that ad are forwarded as revenue.
 * showInterstitial attaches a full-screen callback and shows the ad on the context saved at load
 * time. Dismissal or a failed show clears the ad, so a new load is needed before the next show. A
 * show call while nothing is loaded is reported as a dismissal.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Map;

public class GooglePlayServicesInterstitial extends DGAdInterstitialCustomEvent {
    public static final String UNIT_ID_KEY = "platform_id";

    /**
     * Saved at load and cast to Activity in showInterstitial, so a load given a non-Activity
     * context makes show throw ClassCastException.
     */
    private Context mContext;
    private String mUnitId = null;
    private InterstitialAd mInterstitial = null;

    /**
     * Static, so a show on any instance sets it for all instances.
     */
    private static boolean sShown;

    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(UNIT_ID_KEY);
    }

    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        if (mUnitId != null && !mUnitId.isEmpty()) {
            return mUnitId;
        }
        if (extras.containsKey(UNIT_ID_KEY)) {
            return (String)extras.get(UNIT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEvent.Listener listener, Map<String, Object> extras) {
        // Saved before validation, so it is replaced even when the load fails.
        mContext = context;
        setAdListener(listener);
        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("GooglePlayServicesInterstitial context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("GooglePlayServicesInterstitial extras invalid:%s", extras.toString());
            }
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        mUnitId = (String) extras.get(UNIT_ID_KEY);

        DGAdLog.d("GooglePlayServicesInterstitial load unitId=%s", mUnitId);

        Bundle extrasBundle = new Bundle();
        extrasBundle.putString("IABUSPrivacy_String", "1YNN");
        AdRequest.Builder adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle);


        // The callback arrives asynchronously; mInterstitial is set only in onAdLoaded, so isReady
        // stays false until then.
        InterstitialAd.load(context, mUnitId, adRequest.build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitial = interstitialAd;
                // The paid-event listener is attached before success is reported, so revenue from
                // the coming show is captured.
                mInterstitial.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        if (getAdListener() == null) {
                            return;
                        }
                        // Precision type 0 means the value is unknown.
                        if (adValue.getPrecisionType() == 0) {
                            getAdListener().onRevenuePaid(0.0, "USD");
                        } else {
                            // Micros divided by 1000.0 gives thousandths of the currency unit, so
                            // 1,500,000 micros is reported as 1500.0.
                            getAdListener().onRevenuePaid(adValue.getValueMicros() / 1000.0, adValue.getCurrencyCode());
                        }
                    }
                });
                DGAdLog.d("GooglePlayServicesInterstitial onAdLoaded unitId=%s", mUnitId);
                if (getAdListener() != null) {
                    getAdListener().onInterstitialLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                DGAdLog.d("GooglePlayServicesInterstitial onAdFailedToLoad:%s unitId=%s", loadAdError, mUnitId);
                if (getAdListener() != null) {
                    // The AdMob error code is translated through ConvertError.fromAdmob.
                    getAdListener().onInterstitialFailed(ConvertError.fromAdmob(loadAdError.getCode()));
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // True from onAdLoaded until dismissal, a failed show or onInvalidate clears the ad.
        return mInterstitial != null;
    }

    @Override
    public void showInterstitial() {
        if (isReady()) {
            mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the ad makes isReady false until another load succeeds.
                    mInterstitial = null;
                    DGAdLog.d("GooglePlayServicesInterstitial onAdDismissedFullScreenContent unitId=%s", mUnitId);

                    if (getAdListener() != null) {
                        getAdListener().onInterstitialDismissed();

                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    DGAdLog.e("GooglePlayServicesInterstitial onAdFailedToShowFullScreenContent unitId=%s", mUnitId);
                    if (getAdListener() != null) {
                        // A failed show is reported as a dismissal, the same as the not-ready
                        // path, so the caller sees one dismiss in either case.
                        getAdListener().onInterstitialDismissed();
                    }
                    mInterstitial = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    DGAdLog.d("GooglePlayServicesInterstitial onAdShowedFullScreenContent unitId=%s", mUnitId);
                    sShown = true;
                    if (getAdListener() != null) {
                        // Shown is reported here; onAdImpression below only logs.
                        getAdListener().onInterstitialShown();
                    }
                }

                @Override
                public void onAdImpression() {
                    DGAdLog.d("GooglePlayServicesInterstitial onAdImpression unitId=%s", mUnitId);
                }

                @Override
                public void onAdClicked() {
                    DGAdLog.d("GooglePlayServicesInterstitial onAdClicked unitId=%s", mUnitId);
                    if (getAdListener() != null) {
                        getAdListener().onInterstitialClicked();
                    }
                }
            });
            mInterstitial.show((Activity) mContext);

        } else {
            DGAdLog.e("GooglePlayServicesInterstitial is not Ready!");
            if (getAdListener() != null) {
                // A not-ready show is reported as a dismissal, not as an error.
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        setAdListener(null);
        if (mInterstitial != null) {
            // The callback is detached so a still-open ad no longer reaches this adapter.
            mInterstitial.setFullScreenContentCallback(null);
            mInterstitial = null;
        }
    }
}
