/*
 * Loads and shows one AppLovin MAX interstitial for a unit id, optionally fetching an Amazon bid
 * first and passing its response or error to MAX as a local extra parameter. The public
 * loadAd(Activity) creates the MAX ad once and starts the chain, while the private loadAd skips
 * duplicate, unneeded or paused loads. MAX callbacks update the loaded and loading flags and
 * forward to the Listener. A reload follows a hide, a display failure, or a load failure after a
 * delay from retryDelayMillis. pause and resume defer a skipped load and replay it.
 */
package com.ixnotia.admediation.max;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ixnotia.admediation.common.DGAdLog;


public class DGAdMaxInterstitial extends DGAdMaxAd implements MaxAdListener, MaxAdRevenueListener {
    private Listener listener;
    private MaxInterstitialAd interstitialAd;
    /**
     * Count of failed loads in a row; it is reset to 0 on success and raised before each retry
     * delay is computed, so it is at least 1 there.
     */
    private int retryAttempt = 0;
    /**
     * Set when MAX reports a load and cleared in showAd; while it is set, the private loadAd does
     * nothing.
     */
    private boolean isLoaded = false;
    /**
     * True from issuing a MAX load until its loaded or failed callback, which blocks overlapping
     * requests.
     */
    private boolean isLoading = false;
    /**
     * Records a load that was skipped because the ad was paused, so resume can issue it.
     */
    private boolean isLoadAdPaused = false;
    /**
     * Chooses the Amazon slot: a 320x480 video size or the standard interstitial size.
     */
    private boolean isVideoFormat = false;

    public DGAdMaxInterstitial(String unitId, String amazonUnitId, boolean isVideoFormat, double discount, Listener listener) {
        super(unitId, amazonUnitId, discount);
        this.listener = listener;
        this.isVideoFormat = isVideoFormat;
    }

    public void loadAd(Activity activity) {
        // The MAX ad and its listeners are created only on the first call; later calls reuse it
        // and go straight to the private loadAd, skipping the Amazon request.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(unitId, activity);
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(this);

            if (!TextUtils.isEmpty(amazonUnitId)) {
                DTBAdRequest adRequest = new DTBAdRequest();

                if (isVideoFormat) {
                    adRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, amazonUnitId));
                } else {
                    adRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize(amazonUnitId));
                }

                // Either Amazon outcome is attached under its own key and then triggers the MAX
                // load, so MAX is not asked until the bid has answered.
                adRequest.loadAd(new DTBAdCallback() {
                    @Override
                    public void onSuccess(final DTBAdResponse dtbAdResponse) {
                        interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        loadAd();
                    }

                    @Override
                    public void onFailure(final AdError adError) {
                        interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                        loadAd();
                    }
                });
                // Returning here keeps MAX from loading before the Amazon callback arrives.
                return;
            }
        }

        loadAd();
    }

    /**
     * Readiness comes from MAX rather than from a stored MaxAd, and the inherited hasCached(long)
     * overloads call this version.
     */
    public boolean hasCached() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    public void showAd() {
        if (hasCached()) {
            // Clearing isLoaded before showing lets the reload after onAdHidden or
            // onAdDisplayFailed get past the first guard.
            isLoaded = false;
            interstitialAd.showAd();
        }
    }

    public void pause() {
        super.pause();
    }

    public void resume() {
        super.resume();
        // Replays a load that was skipped while paused.
        if (isLoadAdPaused) {
            isLoadAdPaused = false;
            DGAdLog.d("DGAdMaxInterstitial loadAd resume!");
            loadAd();
        }
    }

    private void loadAd() {
        if (isLoaded) {
            return;
        }

        if (isLoading) {
            return;
        }

        // A ready ad already held by MAX needs no new request.
        if (interstitialAd.isReady()) {
            return;
        }

        if (isPaused()) {
            isLoadAdPaused = true;
            DGAdLog.d("DGAdMaxInterstitial loadAd pause!");
            return;
        }

        DGAdLog.d("DGAdMaxInterstitial loadAd...");
        // Drops the previous MaxAd and invalidates its adapter before the request, so the old
        // grade and platform are no longer reported.
        this.setMaxAd(null);
        isLoading = true;
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        this.setMaxAd(ad);
        isLoaded = true;
        isLoading = false;
        // A success restarts the backoff, so the next failure waits the first interval again.
        retryAttempt = 0;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        if (listener != null) {
            listener.onAdDisplayed(this);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        if (listener != null) {
            listener.onAdHidden(this);
        }
        // Starts loading the next ad once the shown one closes.
        loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        retryAttempt++;
        isLoading = false;
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, error);
        }
        // With the fallback intervals, the third failure in a row waits 30 seconds.
        long delayMillis = retryDelayMillis(retryAttempt);

        // new Handler() binds to the calling thread's Looper, so the retry runs on that thread and
        // passes through the same guards, including pause.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (listener != null) {
            listener.onAdDisplayFailed(this, error);
        }
        // Tries to load a replacement after a failed show; the guards still skip it if MAX reports
        // an ad ready.
        loadAd();
    }

    @Override
    public void onAdRevenuePaid(MaxAd fullAd) {
        if (listener != null) {
            // Revenue is reported with this wrapper; the paid MaxAd itself is not passed on.
            listener.onRevenuePaid(this);
        }
    }

}
