// Stand-in for Google Mobile Ads (a base of the stand-in alone): what its interstitial and rewarded ads share. A load answers with the ad on the main looper;
// a show reports shown, impression and its paid event, the reward where there is one, then dismissed.
package com.google.android.gms.ads;

import android.app.Activity;

import stubs.StandInAds;

public abstract class FullScreenAd {
    protected final String adUnitId;
    private OnPaidEventListener paidListener;
    private FullScreenContentCallback contentCallback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    protected void showContent(Activity activity, Runnable reward) {
        StandInAds.post(() -> {
            FullScreenContentCallback callback = contentCallback;
            if (shown || activity == null || activity.isFinishing()) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(shown ? 1 : 3, shown ? "The ad has already been shown." : "No activity to show in."));
                }
                return;
            }
            shown = true;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paidListener != null) {
                paidListener.onPaidEvent(AdValue.forImpression(adUnitId));
            }
            if (reward != null) {
                reward.run();
            }
            // Dismissed right after the reward; the SDK waits for the user to close the ad.
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
