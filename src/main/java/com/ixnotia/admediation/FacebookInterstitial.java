/*
 * Adapts the Facebook Audience Network interstitial to the mediation layer's interstitial custom
 * event. loadInterstitial replaces any previous InterstitialAd and starts a plain or bid-based
 * load with this object as the SDK listener. onAdLoaded then arms a 45-minute expiration timer,
 * which showing, display, an error or onInvalidate cancels. showInterstitial shows the ad only
 * when isReady confirms it is loaded and still valid. SDK callbacks are forwarded to the listener
 * set at load time, and each forward is skipped once onInvalidate has cleared that listener.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

/**
 * A custom event for showing Facebook interstitial ads.
 */

public class FacebookInterstitial extends DGAdInterstitialCustomEvent implements InterstitialAdListener {
    public static final String PLACEMENT_ID_KEY = "platform_placement_id";

    private String mPlacementId = null;
    /**
     * Static, so it is shared by every instance; it is set when any interstitial is displayed.
     */
    private static boolean sShown = false;
    private InterstitialAd mInterstitial = null;
    /**
     * Pending expiration runnable, kept so that it can be cancelled; null when no timer is armed.
     */
    private Runnable mAdExpiration = null;

    private boolean extrasAreValid( Map<String, Object> extras ) {
        // Only the placement id is checked; unlike the banner, no size entries are required.
        return (extras.containsKey(PLACEMENT_ID_KEY) );
    }

    /**
     * Uses the same lookup as the banner: the id stored by the last load, then the extras, else
     * null.
     */
    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        if( null != mPlacementId && !mPlacementId.isEmpty()) {
            return mPlacementId;
        }
        if( extras.containsKey( PLACEMENT_ID_KEY ) ) {
            return (String)extras.get(PLACEMENT_ID_KEY);
        }
        return null;
    }

    /**
     * 45 minutes: 45 × 60 × 1000 = 2,700,000 ms.
     */
    private static final int EXPIRATION_MILLIS = 2700000;

    @Override
    public void loadInterstitial(Context context, DGAdInterstitialCustomEvent.Listener customEventListener, Map<String, Object> extras) {
        // Set before validation so that a configuration failure can still be reported.
        setAdListener(customEventListener);

        if (context == null || !extrasAreValid(extras)) {
            if( null == context ) {
                DGAdLog.e("FacebookInterstitial context is null!");
            }
            if( !extrasAreValid(extras) ) {
                DGAdLog.e("FacebookInterstitial extras invalid:%s", extras.toString());
            }
            getAdListener().onInterstitialFailed(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final String bidPayload = (String)extras.get("bid_payload");
        mPlacementId = (String)extras.get(PLACEMENT_ID_KEY);

        AdSupports.checkFacebookInit(context);

        // The previous ad is destroyed first, so each adapter holds at most one SDK interstitial.
        if( null != mInterstitial ) {
            mInterstitial.destroy();
            mInterstitial = null;
        }

        mInterstitial = new InterstitialAd(context, mPlacementId);
        DGAdLog.d("FacebookInterstitial placementId=%s", mInterstitial.getPlacementId());

        final InterstitialAd.InterstitialLoadAdConfig loadConfig;
        if( null == bidPayload ) {
            loadConfig = mInterstitial.buildLoadAdConfig().withAdListener(this).build();
            mInterstitial.loadAd(loadConfig);
        } else {
            loadConfig = mInterstitial.buildLoadAdConfig().withAdListener(this).withBid(bidPayload).build();
            mInterstitial.loadAd(loadConfig);
        }
    }

    /**
     * True only when an ad exists, the SDK reports it loaded and it has not been invalidated
     * since.
     */
    @Override
    public boolean isReady() {
        return (null != mInterstitial) && mInterstitial.isAdLoaded() && !mInterstitial.isAdInvalidated();
    }

    @Override
    public void showInterstitial() {
        // Once the ad is shown, the timer is cancelled so onInterstitialExpired is not sent for
        // it.
        if( isReady() ) {
            mInterstitial.show();
            cancelExpirationTimer();
        } else {
            if( null == mInterstitial ) {
                DGAdLog.e("FacebookInterstitial mInterstitial is null!");
            } else {
                DGAdLog.e("FacebookInterstitial is not loaded or invalidated!");
            }
            // When nothing can be shown, the listener gets a dismissal rather than a failure.
            if( null != getAdListener()) {
                getAdListener().onInterstitialDismissed();
            }
        }
    }

    @Override
    public void onInvalidate() {
        setAdListener(null);

        cancelExpirationTimer();

        if( null != mInterstitial ) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }
    private void startExpirationTimer() {
        // Cancelling first keeps at most one expiration runnable pending; the new one is stored in
        // mAdExpiration so it can be cancelled later.
        cancelExpirationTimer();
        DGAdUtils.runOnUIThread(mAdExpiration = new Runnable() {
            @Override
            public void run() {
                if( null != getAdListener()) {
                    getAdListener().onInterstitialExpired();
                }
            }
        }, EXPIRATION_MILLIS);
    }

    private void cancelExpirationTimer() {
        if( null != mAdExpiration ) {
            DGAdUtils.cancelRunnable(mAdExpiration);
            mAdExpiration = null;
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        cancelExpirationTimer();
        sShown = true;

        if( null != getAdListener()) {
            getAdListener().onInterstitialShown();
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if( null != getAdListener()) {
            getAdListener().onInterstitialDismissed();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A failed load leaves no ad to expire, so any pending timer is dropped.
        cancelExpirationTimer();

        if( null != getAdListener()) {
            getAdListener().onInterstitialFailed(ConvertError.fromFacebook(adError.getErrorCode()));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Each successful load restarts the 45-minute window from this moment.
        startExpirationTimer();

        if( null != getAdListener()) {
            getAdListener().onInterstitialLoaded();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if( null != getAdListener()) {
            getAdListener().onInterstitialClicked();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        if( null != getAdListener()) {
            // Each impression is reported to the listener as a revenue event of zero USD.
            getAdListener().onRevenuePaid( 0d, "USD");
        }
    }
}
