/*
 * Loads a Facebook Audience Network rewarded video for the placement id in the extras, with an
 * optional bid payload, and relays the SDK's callbacks to the mediation listener. Most callbacks
 * fall back to the global listener once the per-load listener has been cleared. After a load, a
 * timer reports the ad as expired unless a show, an impression or an error cancels it first.
 * mIsPlaying decides whether an SDK error is reported as a playback error or as a load failure.
 * closeCallbackFired lets the destruction of the ad activity stand in for a close that never
 * arrived.
 */
package com.ixnotia.admediation;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdRewardedVideoCustomEvent;
import com.ixnotia.admediation.type.DGAdErrorCode;

import java.util.Map;

public class FacebookRewardedVideo extends DGAdRewardedVideoCustomEvent implements RewardedVideoAdExtendedListener {
    /**
     * Extras key for the placement id; loading fails with ADAPTER_CONFIGURATION_ERROR without it.
     */
    private static final String PLACEMENT_ID_KEY = "platform_placement_id";
    /**
     * 45 * 60 * 1000 = 2,700,000 ms, the expiry delay that onAdLoaded starts.
     */
    private static final int EXPIRATION_MILLIS = 45 * 60 * 1000;

    /**
     * True from show() until completion, close or error; onError reads it to choose between
     * playback error and load failure.
     */
    private boolean mIsPlaying = false;
    /**
     * Set by onRewardedVideoClosed and cleared by show(), so onRewardedVideoActivityDestroyed
     * reports a close only when none has arrived since the last show.
     */
    private boolean closeCallbackFired = false;

    private String mPlacementId = null;
    private RewardedVideoAd mRewardedVideo = null;

    /**
     * Static, so an impression on any instance sets it for all instances.
     */
    private static boolean sShown;

    /**
     * Checks only that the key is present; a key mapped to null passes and gives a null placement
     * id.
     */
    private boolean extrasAreValid(Map<String, Object> extras) {
        return extras.containsKey(PLACEMENT_ID_KEY);
    }

    @Override
    public String sdkPlacementId(Map<String, Object> extras) {
        // An empty stored id counts as unset, so the lookup falls back to the extras.
        if (mPlacementId != null && !mPlacementId.isEmpty()) {
            return mPlacementId;
        }
        if (extras.containsKey(PLACEMENT_ID_KEY)) {
            return (String)extras.get(PLACEMENT_ID_KEY);
        }
        return null;
    }

    @Override
    public void loadRewardedVideo(Context context, DGAdRewardedVideoCustomEvent.Listener listener, Map<String, Object> extras) {
        // The listener is stored before validation so the configuration failure below can be
        // reported to it.
        setAdListener(listener);
        if (context == null || !extrasAreValid(extras)) {
            if (context == null) {
                DGAdLog.e("FacebookRewardedVideo context is null!");
            }
            if (!extrasAreValid(extras)) {
                DGAdLog.e("FacebookRewardedVideo extras invalid:%s", extras.toString());
            }
            getAdListener().onRewardedVideoLoadFailure(DGAdErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // When "bid_payload" is absent the ad loads without a bid; otherwise the payload is
        // attached with withBid.
        String mBidPayload = (String)extras.get("bid_payload");

        mPlacementId = (String)extras.get(PLACEMENT_ID_KEY);

        AdSupports.checkFacebookInit(context);

        // Destroys the ad object from any earlier load before it is replaced.
        if (mRewardedVideo != null) {
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }
        mRewardedVideo = new RewardedVideoAd(context, mPlacementId);
        DGAdLog.d("FacebookRewardedVideo loadAd:%s", mRewardedVideo.getPlacementId());
        // Reset so an error during this new load is reported as a load failure, not a playback
        // error.
        mIsPlaying = false;
        if (mBidPayload == null) {
            RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = mRewardedVideo.buildLoadAdConfig()
                    .withAdListener(this)
                    .build();
            mRewardedVideo.loadAd(loadAdConfig);
        } else {
            RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = mRewardedVideo.buildLoadAdConfig()
                    .withAdListener(this)
                    .withBid(mBidPayload)
                    .build();
            mRewardedVideo.loadAd(loadAdConfig);
        }
    }

    @Override
    public boolean isReady() {
        // Ready only when the SDK reports the ad loaded and not invalidated.
        return mRewardedVideo != null && mRewardedVideo.isAdLoaded() && !mRewardedVideo.isAdInvalidated();
    }

    @Override
    public void show() {
        if (isReady()) {
            DGAdLog.d("FacebookRewardedVideo show():%s", mPlacementId);
            // Set before showing so an error raised during playback goes to
            // onRewardedVideoPlaybackError.
            mIsPlaying = true;
            // Each show waits for its own close.
            closeCallbackFired = false;
            mRewardedVideo.show();
            // An ad on screen must not be reported as expired.
            cancelExpirationTimer();
        } else {
            if (mRewardedVideo == null) {
                DGAdLog.e("FacebookRewardedVideo mRewardedVideo is null!");
            } else {
                DGAdLog.e("FacebookRewardedVideo is not Ready or invalidated!");
            }
            // onInvalidate may have cleared the listener, so it is checked before use.
            if (getAdListener() != null) {
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // With the per-load listener gone, later SDK callbacks go to the global listener in the
        // methods that check it.
        setAdListener(null);
        cancelExpirationTimer();
        if (mRewardedVideo != null) {
            mRewardedVideo.destroy();
            mRewardedVideo = null;
        }
    }

    /**
     * The pending expiry task, or null when none is scheduled; it is kept so it can be canceled.
     */
    private Runnable mAdExpiration = null;

    // Reports the loaded ad as expired once EXPIRATION_MILLIS have passed without it being shown.
    private void startExpirationTimer() {
        // Canceling first keeps at most one expiry task pending for this adapter.
        cancelExpirationTimer();
        mAdExpiration = new Runnable() {
            @Override
            public void run() {
                if (getAdListener() != null) {
                    getAdListener().onRewardedVideoExpired();
                }
            }
        };
        DGAdUtils.runOnUIThread(mAdExpiration, EXPIRATION_MILLIS);
    }

    private void cancelExpirationTimer() {
        if (mAdExpiration != null) {
            DGAdUtils.cancelRunnable(mAdExpiration);
            mAdExpiration = null;
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Clearing the flag means a later error is reported as a load failure.
        mIsPlaying = false;

        // The per-load listener wins; the global one receives the event only when the per-load
        // listener is null.
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoCompleted();
        } else if (getGlobalAdListener() != null) {
            getGlobalAdListener().onRewardedVideoCompleted();
        } else {
            DGAdLog.e("FacebookRewardedVideo onRewardedVideoCompleted not call！");
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        DGAdLog.d("FacebookRewardedVideo onLoggingImpression:%s", mPlacementId);
        // The ad has been shown, so it can no longer expire.
        cancelExpirationTimer();
        sShown = true;

        if (getAdListener() == null) {
            if (getGlobalAdListener() != null) {
                getGlobalAdListener().onRewardedVideoStarted();
                // Revenue is reported as a fixed 0.0 USD on every impression.
                getGlobalAdListener().onRevenuePaid(0.0, "USD");
            } else {
                DGAdLog.e("FacebookRewardedVideo onLoggingImpression not call！");
            }
        } else {
            getAdListener().onRewardedVideoStarted();
            getAdListener().onRevenuePaid(0.0, "USD");
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        DGAdLog.d("FacebookRewardedVideo onRewardedVideoClosed:%s", mPlacementId);

        mIsPlaying = false;
        // Recorded so onRewardedVideoActivityDestroyed does not report this close a second time.
        closeCallbackFired = true;

        if (getAdListener() == null) {
            if (getGlobalAdListener() != null) {
                getGlobalAdListener().onRewardedVideoClosed();
            } else {
                DGAdLog.e("FacebookRewardedVideo onRewardedVideoClosed not call！");
            }
        } else {
            getAdListener().onRewardedVideoClosed();
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        if (mIsPlaying) {
            DGAdLog.e("FacebookRewardedVideo playing onError(%d):%s", error.getErrorCode(), mPlacementId);
        } else {
            DGAdLog.d("FacebookRewardedVideo onError(%d):%s", error.getErrorCode(), mPlacementId);
        }

        // Canceled on any error, so a failed ad is never also reported as expired later.
        cancelExpirationTimer();

        if (mIsPlaying) {
            if (getAdListener() == null) {
                if (getGlobalAdListener() != null) {
                    // Playback errors always use VIDEO_PLAYBACK_ERROR, while load failures
                    // translate the SDK code through ConvertError.
                    getGlobalAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
                } else {
                    DGAdLog.e("FacebookRewardedVideo onError not call！");
                }
            } else {
                getAdListener().onRewardedVideoPlaybackError(DGAdErrorCode.VIDEO_PLAYBACK_ERROR);
            }

        } else {
            if (getAdListener() == null) {
                if (getGlobalAdListener() != null) {
                    getGlobalAdListener().onRewardedVideoLoadFailure(ConvertError.fromFacebook(error.getErrorCode()));
                } else {
                    DGAdLog.e("FacebookRewardedVideo onError not call！");
                }
            } else {
                getAdListener().onRewardedVideoLoadFailure(ConvertError.fromFacebook(error.getErrorCode()));
            }

        }
        // Cleared after reporting so the next error is treated as a load failure.
        mIsPlaying = false;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // From this moment the ad counts as expired if it is not shown within EXPIRATION_MILLIS.
        startExpirationTimer();
        // Load success goes only to the per-load listener; there is no global fallback here.
        if (getAdListener() != null) {
            getAdListener().onRewardedVideoLoadSuccess();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (getAdListener() == null) {
            if (getGlobalAdListener() != null) {
                getGlobalAdListener().onRewardedVideoClicked();
            } else {
                DGAdLog.e("FacebookRewardedVideo onAdClicked not call！");
            }
        } else {
            getAdListener().onRewardedVideoClicked();
        }
    }

    @Override
    public void onRewardedVideoActivityDestroyed() {
        // closeCallbackFired starts false and is reset by show(), so a destroyed activity without
        // a close since then produces a single synthesized onRewardedVideoClosed.
        if (!closeCallbackFired) {
            onRewardedVideoClosed();
        }
    }
}
