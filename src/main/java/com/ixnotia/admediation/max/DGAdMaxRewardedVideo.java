/*
 * Wraps one MAX rewarded ad unit and reports each MAX callback to its Listener with this wrapper
 * in place of the MAX ad. The public loadAd builds the MAX instance on its first call, and the
 * private loadAd then makes every request. That private method is guarded, so the many triggers
 * collapse into at most one request in flight: a retry, a hide, a failed display or a resume. The
 * fields isLoading, retryAttempt and isLoadAdPaused carry the load state between callbacks.
 */
package com.ixnotia.admediation.max;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ixnotia.admediation.common.DGAdLog;

/**
 * Rewarded video over MAX, with an optional Amazon video bid passed in as a local extra parameter
 * before the first MAX load; a failed load is tried again after the MAX_intervals delays.
 */
public class DGAdMaxRewardedVideo extends DGAdMaxAd implements MaxRewardedAdListener, MaxAdRevenueListener {
    /**
     * Adds the reward events, each reported with this wrapper rather than the MAX ad.
     */
    public interface Listener extends DGAdMaxAd.Listener {
        void onRewardedVideoStarted(DGAdMaxAd ad);

        void onRewardedVideoCompleted(DGAdMaxAd ad);

        void onUserRewarded(DGAdMaxAd ad, MaxReward reward);
    }

    private final Listener listener;
    private MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive failed loads and picks the retry delay; onAdLoaded resets it to zero.
     */
    private int retryAttempt = 0;
    /**
     * True from the MAX request until it loads or fails, so a second request cannot start
     * meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set when a load was asked for while paused; resume clears it and loads once.
     */
    private boolean isLoadAdPaused = false;

    public DGAdMaxRewardedVideo(String unitId, String amazonUnitId, double discount, Listener listener) {
        super(unitId, amazonUnitId, discount);
        this.listener = listener;
    }

    @Override
    public void loadAd(Activity activity) {
        // Only the first call builds the instance and may ask Amazon, so the Amazon bid is
        // requested at most once per wrapper; later calls go straight to the guarded load.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(unitId, activity);
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(this);
            if (!TextUtils.isEmpty(amazonUnitId)) {
                DTBAdRequest adRequest = new DTBAdRequest();
                adRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, amazonUnitId));
                adRequest.loadAd(new DTBAdCallback() {
                    @Override
                    public void onSuccess(DTBAdResponse response) {
                        // Success and failure both go on to the MAX load; only the extra parameter
                        // that is set differs.
                        rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                        loadAd();
                    }

                    @Override
                    public void onFailure(AdError error) {
                        rewardedAd.setLocalExtraParameter("amazon_ad_error", error);
                        loadAd();
                    }
                });
                // Returns so that the MAX load starts only from the Amazon callback and is not
                // also started here.
                return;
            }
        }
        loadAd();
    }

    @Override
    public boolean hasCached() {
        // False before the first loadAd(Activity), while rewardedAd is still null.
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void showAd() {
        // With nothing ready this does nothing and no callback fires.
        if (hasCached()) {
            rewardedAd.showAd();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Only a load that a pause deferred is restarted here.
        if (isLoadAdPaused) {
            isLoadAdPaused = false;
            loadAd();
        }
    }

    /**
     * Skipped while loading or ready; a pause defers the load to resume.
     */
    private void loadAd() {
        // A load in flight or an ad ready turns this into a no-op, which lets the retry, hide and
        // display-failure paths call it freely. rewardedAd is non-null here, because only
        // loadAd(Activity) sets up the paths that reach this method.
        if (isLoading || rewardedAd.isReady()) {
            return;
        }
        if (isPaused()) {
            isLoadAdPaused = true;
            return;
        }
        DGAdLog.d("DGAdMaxRewardedVideo loadAd...");
        // Resets the ad kept through setMaxAd to null until onAdLoaded sets the new one.
        setMaxAd(null);
        isLoading = true;
        rewardedAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        setMaxAd(ad);
        isLoading = false;
        retryAttempt = 0;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Counted before the delay is chosen: the first failure asks for attempt 1, and two
        // failures in a row ask for attempt 2.
        retryAttempt++;
        // Cleared before the retry is posted; otherwise the delayed loadAd would see isLoading and
        // skip.
        isLoading = false;
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, error);
        }
        // If an ad became ready or another load started before the delay ends, the guard in loadAd
        // drops this retry.
        new Handler(Looper.getMainLooper()).postDelayed(this::loadAd, retryDelayMillis(retryAttempt));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        if (listener != null) {
            listener.onAdDisplayed(this);
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (listener != null) {
            listener.onAdDisplayFailed(this, error);
        }
        // Asks for a fresh ad; if the current one still reports ready, the guard skips the
        // request.
        loadAd();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        if (listener != null) {
            listener.onAdHidden(this);
        }
        // The next ad is requested as soon as the shown one is dismissed.
        loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        if (listener != null) {
            listener.onRewardedVideoStarted(this);
        }
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        if (listener != null) {
            listener.onRewardedVideoCompleted(this);
        }
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        if (listener != null) {
            listener.onUserRewarded(this, reward);
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        if (listener != null) {
            listener.onRevenuePaid(this);
        }
    }
}
