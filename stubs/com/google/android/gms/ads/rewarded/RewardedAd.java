// Stand-in for Google Mobile Ads: the rewarded ad; its show rewards one item before dismissing.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import stubs.StandInAds;

public abstract class RewardedAd extends FullScreenAd {
    protected RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandInAds.post(() -> callback.onAdLoaded(new RewardedAd(adUnitId) {
        }));
    }

    /**
     * Every successful show grants the reward here; real ads reward only a watched ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showContent(activity, () -> listener.onUserEarnedReward(new RewardItem() {
        }));
    }
}
